/*
 * Robolectric tests drive the local recordings screen, FileMainActivity, and the picture viewer it
 * opens, checking how downloaded files are listed, opened, selected and deleted. Each test first
 * sets up the downloads through Phone, builds the screen with Phone.localFiles() and idles the
 * main looper so the grid has laid out its cells before any cell is read. Selection mode is
 * entered by a long press; taps then toggle cells, and deletion runs only through the confirmation
 * dialog's confirm button. The two helpers at the end read a thumbnail's pixel width and fake a
 * joined Wi-Fi network for the share button.
 */
package dy.proj.careye.sharefile;

import static dy.proj.careye.Phone.PICTURE;
import static dy.proj.careye.Phone.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.tordevia.vlc.ui.VlcVideoActivity;

import dy.proj.careye.Phone;
import dy.proj.careye.R;
import dy.proj.careye.com.util.LoadPropertie;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	@Test
	public void localFilesListOpenSelectAndDelete() throws Exception {
		Phone.downloads();
		FileMainActivity files = Phone.localFiles().get();
		GridView grid = files.findViewById(R.id.video_list);
		Phone.idle(100);
		assertEquals(2, grid.getChildCount());
		// Cells are ordered newest first: the 10:02:00 picture comes before the 10:01:09 video,
		// and each label is the date, a newline, then the clock time followed by the file's
		// extension.
		assertEquals("2016/02/16\n10:02:00.jpg", ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());
		assertEquals("2016/02/16\n10:01:09.mp4", ((TextView) grid.getChildAt(1).findViewById(R.id.textView)).getText().toString());
		// The picture's thumbnail is asserted at once, while the video's is polled for, so it may
		// appear only after the grid is drawn.
		assertEquals(75, width(grid.getChildAt(0).findViewById(R.id.image)));
		Phone.waitFor(() -> width(grid.getChildAt(1).findViewById(R.id.image)) == 8);
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.listitem_video_player).getVisibility());

		// Outside selection mode a tap opens the file: position 1, the video, starts
		// VlcVideoActivity with its full path in the "LP" extra.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent play = shadowOf(files).getNextStartedActivity();
		assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(Util.TS_FILE_PATH + VIDEO + ".mp4", play.getStringExtra("LP"));
		// Position 0, the picture, starts PicShowActivity with its path in "PIC"; each
		// getNextStartedActivity call takes one intent off the queue, so the two checks never see
		// each other's intent.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent show = shadowOf(files).getNextStartedActivity();
		assertEquals(PicShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(Util.TS_FILE_PATH + PICTURE + ".jpg", show.getStringExtra("PIC"));

		// A long press enters selection mode without picking the cell; the following tap picks it
		// and the R.id.layout panel appears.
		grid.getChildAt(0).performLongClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, files.findViewById(R.id.layout).getVisibility());
		files.findViewById(R.id.checkAll).performClick();
		files.findViewById(R.id.delFile).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// ftpButConf is the dialog's confirm button; ftpButCanc, used in a later test, cancels.
		confirm.findViewById(R.id.ftpButConf).performClick();
		// The idle lets the deletion and the grid refresh finish before the files are checked.
		Phone.idle(100);
		assertFalse(new File(Util.TS_FILE_PATH + VIDEO + ".mp4").exists());
		assertFalse(new File(Util.TS_FILE_PATH + PICTURE + ".jpg").exists());
		// Deleting the video also removes its thumbnail under localImgMicroPartPath and its .wav
		// under MP4_FILE_PATH, both named after the video.
		assertFalse(new File(LoadPropertie.localImgMicroPartPath + VIDEO + ".jpg").exists());
		assertFalse(new File(Util.MP4_FILE_PATH + VIDEO + ".wav").exists());
		// With nothing left the grid is empty and the tv view shows the nofile drawable as its
		// background.
		assertEquals(0, grid.getChildCount());
		assertEquals(View.VISIBLE, files.findViewById(R.id.tv).getVisibility());
		assertEquals(R.drawable.nofile, shadowOf(files.findViewById(R.id.tv).getBackground()).getCreatedFromResId());
	}

	/** A file picked before check-all and tapped off after it is kept by the delete. */
	@Test
	public void checkAllThenUncheckingAFileKeepsIt() throws Exception {
		Phone.downloads();
		FileMainActivity files = Phone.localFiles().get();
		GridView grid = files.findViewById(R.id.video_list);
		Phone.idle(100);
		grid.getChildAt(0).performLongClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		files.findViewById(R.id.checkAll).performClick();
		// The idle lets check-all redraw the boxes, so the following tap toggles the first cell
		// off again.
		Phone.idle(100);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		files.findViewById(R.id.delFile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ftpButConf).performClick();
		Phone.idle(100);
		// Only the unchecked picture remains; the still-checked video is deleted.
		assertTrue(new File(Util.TS_FILE_PATH + PICTURE + ".jpg").exists());
		assertFalse(new File(Util.TS_FILE_PATH + VIDEO + ".mp4").exists());
	}

	/** After check-all, a scroll that comes to rest leaves every box checked. */
	@Test
	public void checkAllStaysCheckedAfterAScroll() throws Exception {
		Phone.downloads();
		FileMainActivity files = Phone.localFiles().get();
		GridView grid = files.findViewById(R.id.video_list);
		Phone.idle(100);
		grid.getChildAt(0).performLongClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		files.findViewById(R.id.checkAll).performClick();
		Phone.idle(100);
		Phone.swipeUp(grid);
		Phone.idle(100);
		// Both boxes are read while selection mode is still on; the back press below leaves that
		// mode.
		boolean first = ((CheckBox) grid.getChildAt(0).findViewById(R.id.check)).isChecked();
		boolean second = ((CheckBox) grid.getChildAt(1).findViewById(R.id.check)).isChecked();
		files.onBackPressed();
		assertTrue(first);
		assertTrue(second);
	}


	/** A file whose name has no extension is listed, and deleted when picked. */
	@Test
	public void fileWithoutExtensionIsListedAndDeleted() throws Exception {
		Phone.downloads();
		// A recording named 20160216100300 with no extension, holding three arbitrary bytes.
		File plain = new File(Util.TS_FILE_PATH + "20160216100300");
		Files.write(plain.toPath(), new byte[] { 1, 2, 3 });
		FileMainActivity files = Phone.localFiles().get();
		GridView grid = files.findViewById(R.id.video_list);
		Phone.idle(100);
		// It joins the two downloads, making three cells.
		assertEquals(3, grid.getChildCount());
		// The name 20160216100300 splits into 2016/02/16 and 10:03:00 and, having no extension,
		// gets no suffix; being the newest it sorts ahead of the 10:02:00 picture.
		assertEquals("2016/02/16\n10:03:00", ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());
		grid.getChildAt(0).performLongClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Only the new cell is picked, so the delete removes it alone and two cells remain.
		files.findViewById(R.id.delFile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ftpButConf).performClick();
		Phone.idle(100);
		assertFalse(plain.exists());
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void pictureShowsSharesAndDeletes() throws Exception {
		Phone.downloads();
		ActivityController<FileMainActivity> files = Phone.localFiles();
		GridView grid = files.get().findViewById(R.id.video_list);
		Phone.idle(100);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Phone.next gives a controller for the activity the tap started; pausing and stopping the
		// list mirrors it going to the background, so it can be restarted later to reload.
		ActivityController<PicShowActivity> show = Phone.next(files.get());
		files.pause().stop();
		PicShowActivity pic = show.get();
		// The viewer shows the picture as the picshow background, an 8 px wide bitmap, where the
		// grid thumbnail was 75 px.
		assertEquals(8, ((BitmapDrawable) pic.findViewById(R.id.picshow).getBackground()).getBitmap().getWidth());
		assertEquals(PICTURE + ".jpg", ((TextView) pic.findViewById(R.id.fileName)).getText().toString());
		// A tap on the picture shows the rl and ll panels; a second tap hides rl again.
		pic.findViewById(R.id.picshow).performClick();
		assertEquals(View.VISIBLE, pic.findViewById(R.id.rl).getVisibility());
		assertEquals(View.VISIBLE, pic.findViewById(R.id.ll).getVisibility());
		pic.findViewById(R.id.picshow).performClick();
		assertEquals(View.GONE, pic.findViewById(R.id.rl).getVisibility());

		// Joined to the network saved as the camera's: onWifi added that network, so the empty
		// list after share shows it was removed before the chooser started.
		WifiManager wifi = onWifi(pic, "CarEye");
		pic.findViewById(R.id.share).performClick();
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		Intent chooser = shadowOf(pic).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chooser wraps an ACTION_SEND whose stream is a file Uri to the picture.
		assertEquals(Uri.fromFile(new File(Util.TS_FILE_PATH + PICTURE + ".jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The same WifiManager is reused; joined to a network other than the saved one, share
		// leaves that configuration in place.
		onWifi(pic, "Home");
		pic.findViewById(R.id.share).performClick();
		assertEquals("\"Home\"", wifi.getConfiguredNetworks().get(0).SSID);

		// Confirming delete in the viewer removes the file and finishes the viewer.
		pic.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ftpButConf).performClick();
		assertTrue(pic.isFinishing());
		assertFalse(new File(Util.TS_FILE_PATH + PICTURE + ".jpg").exists());
		show.pause().stop().destroy();
		// Restarting the list reloads it: one cell, the video, remains.
		files.restart().resume();
		Phone.idle(100);
		assertEquals(1, grid.getChildCount());
		assertEquals("2016/02/16\n10:01:09.mp4", ((TextView) files.get().findViewById(R.id.video_list).findViewById(R.id.textView)).getText().toString());
	}

	/**
	 * Casts to BitmapDrawable, so a cell whose image isn't a bitmap fails with ClassCastException
	 * rather than an assertion.
	 */
	static int width(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	/** Joined to the network ssid; the app saved CarEye as its camera's. */
	static WifiManager onWifi(Activity a, String ssid) {
		// The saved camera ssid is always CarEye whatever ssid is joined; commit() writes
		// synchronously, so the preference is stored before the method returns.
		a.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit().putString("wifissid", "CarEye").commit();
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration conf = new WifiConfiguration();
		// Android reports text SSIDs in double quotes, so the joined name is quoted the same way.
		conf.SSID = "\"" + ssid + "\"";
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(conf.SSID);
		// The connection's network id is the one addNetwork returned, tying the reported
		// connection to the configured entry.
		shadowOf(info).setNetworkId(wifi.addNetwork(conf));
		// From here getConnectionInfo reports this network.
		shadowOf(wifi).setConnectionInfo(info);
		return wifi;
	}

	@Test
	public void deleteNeedsASelectionAndConfirmation() throws Exception {
		Phone.downloads();
		FileMainActivity files = Phone.localFiles().get();
		GridView grid = files.findViewById(R.id.video_list);
		Phone.idle(100);
		// A long press alone enters selection mode but picks nothing, so delete only shows the
		// please-select toast.
		grid.getChildAt(0).performLongClick();
		files.findViewById(R.id.delFile).performClick();
		assertEquals("请选择...", ShadowToast.getTextOfLatestToast());
		files.findViewById(R.id.checkAll).performClick();
		Phone.idle(100);
		// After check-all its button is swapped for cancelAll; unpicking one cell brings checkAll
		// back.
		assertEquals(View.VISIBLE, files.findViewById(R.id.cancelAll).getVisibility());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, files.findViewById(R.id.checkAll).getVisibility());
		files.findViewById(R.id.delFile).performClick();
		// Cancelling the dialog deletes nothing but still closes selection mode, hiding the panel.
		ShadowDialog.getLatestDialog().findViewById(R.id.ftpButCanc).performClick();
		assertEquals(View.INVISIBLE, files.findViewById(R.id.layout).getVisibility());
		assertTrue(new File(Util.TS_FILE_PATH + PICTURE + ".jpg").exists());
		assertTrue(new File(Util.TS_FILE_PATH + VIDEO + ".mp4").exists());

		grid.getChildAt(0).performLongClick();
		// In selection mode back only closes the mode; the activity stays open.
		files.onBackPressed();
		assertFalse(files.isFinishing());
		assertEquals(View.INVISIBLE, files.findViewById(R.id.layout).getVisibility());
	}
}
