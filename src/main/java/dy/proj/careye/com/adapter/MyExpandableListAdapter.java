/*
 * Feeds an ExpandableListView with one group per folder name in mList. Under each group sit the
 * FTPResult entries from the list at the same index of ftpResultsList. Group rows show the folder
 * name. Child rows show a thumbnail requested through ImageLoader from the folder and file name,
 * plus the file name marked downloaded, unfinished or neither. Before drawing, getChildView copies
 * the group's files and downloaded flags into the shared fields files, isDs and floder. Those
 * fields therefore reflect the last group copied.
 */
package dy.proj.careye.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dy.proj.careye.CareyeApplication;
import dy.proj.careye.R;
import dy.proj.careye.com.tpool.ImageLoader;
import dy.proj.careye.data.FTPResult;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.ui.FTPFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    public ImageLoader imageLoader;
    public HashMap<Integer, Boolean> ischeck;
    private List<String> mList;
    private List<List<FTPResult>> ftpResultsList;
    private Context mContext;
    /**
     * Downloaded flags of the last group copied by getChildView, index-aligned with files.
     */
    private List<Boolean> isDs;
    /**
     * Folder name of that same group, used to build thumbnail paths.
     */
    private String floder;
    private HashMap<Integer, View> mView;
    private HashMap<Integer, Integer> visiblecheck;
    /**
     * FTP files of that group; childPosition indexes this list.
     */
    List<FTPFile> files;
    private String floder_grid;

    public String getFloder_grid() {
        return floder_grid;
    }

    private List<Boolean> isDls_grid;

    public List<Boolean> getIsDls_grid() {
        return isDls_grid;
    }

    public List<FTPFile> getFtpFiles() {
        return ftpFiles_grid;
    }

    private List<FTPFile> ftpFiles_grid;

    public FTPFileActivity.MyAdapter getMyAdapter() {
        return myAdapter;
    }

    private FTPFileActivity.MyAdapter myAdapter;


    /**
     * Both lists are stored as given. Group i reads element i of each, so ftpResultsList needs at
     * least as many entries as mList.
     */
    public MyExpandableListAdapter(List<List<FTPResult>> ftpResultsListI, List<String> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
        this.ftpResultsList = ftpResultsListI;

        // Built on the static context from CareyeApplication, which onCreate must already have
        // set.
        imageLoader = new ImageLoader(CareyeApplication.context);// 图片加载类

    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }


    @Override
    public int getChildrenCount(int position) {
        List<FTPResult> ftpResults = ftpResultsList.get(position);
        // A null entry for a folder counts as zero children.
        return ftpResults == null ? 0 : ftpResults.size();
    }

    @Override
    public Object getGroup(int position) {
        return mList.get(position);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ftpResultsList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int position) {
        // Ids are plain positions; hasStableIds reports false to match.
        return position;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is given. The holder cached in the
        // tag avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null, false);
            holder.textView = (TextView) convertView.findViewById(R.id.listview_item_imageview);
            holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //显示文件夹名
        if (mList != null && holder.textView != null) {
            String folderName = mList.get(groupPosition);
            holder.textView.setText(folderName);

        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_gridview, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.video_player = (ImageView) convertView.findViewById(R.id.listitem_video_player);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.cb = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (ftpResultsList != null) {
            // Copies this group's files and downloaded flags into files/isDs. childPosition indexes
            // these, so they must come from the same group.
            List<FTPResult> ftpResults = ftpResultsList.get(groupPosition);

            if (ftpResults != null) {
                List<FTPFile> groupFiles = new ArrayList<>();
                List<Boolean> groupIsDs = new ArrayList<>();

                for (int i = 0; i < ftpResults.size(); i++) {
                    FTPResult ftpResult = ftpResults.get(i);
                    FTPFile ftpFile = ftpResult.getFtpFile();
                    groupFiles.add(ftpFile);
                    groupIsDs.add(ftpResult.isDownloaded());
                }
                this.files = groupFiles;
                this.isDs = groupIsDs;
                floder = mList.get(groupPosition);
            }
        }
        // When this group's list is null, files, isDs and floder keep the values from the last
        // group copied.
        if (files != null) {
            String fileNameF = files.get(childPosition).getName();
            // Name without extension, e.g. "clip.ts" becomes "clip" and the thumbnail path
            // "/folder/clip.jpg". A name with no dot is kept whole.
            String fileNameFChip = fileNameF.contains(".") ? fileNameF.substring(0, fileNameF.lastIndexOf(".")) : fileNameF;

            // Resets the recycled image to the aa drawable before requesting this row's thumbnail.
            holder.image.setImageResource(R.drawable.aa);
            imageLoader.DisplayImage("/" + floder + "/" + fileNameFChip + ".jpg", holder.image);
            // This text is replaced in every branch below.
            holder.textView.setText(fileNameF);

            //根据文件的相应状态显示不同的字体颜色
            if (isDs.get(childPosition)) {
                holder.textView.setText(fileNameFChip + "(已下载)");
                holder.textView.setTextColor(Color.parseColor("#FF0000"));
                // The play icon is shown only for downloaded files. The other branches set it back
                // to GONE because rows are recycled.
                holder.video_player.setVisibility(View.VISIBLE);
            } else {
                // For a file not marked downloaded, a local file with the full name under
                // Util.TS_FILE_PATH shows as 未完成. For example, "clip.ts" checks TS_FILE_PATH +
                // "clip.ts". Otherwise only the stripped name appears.
                String fileName = files.get(childPosition).getName();
                String filePath = Util.TS_FILE_PATH + fileName;
                File file = new File(filePath);

                if (file.exists()) {
                    holder.textView.setText(fileNameFChip + "(未完成)");
                    holder.textView.setTextColor(Color.parseColor("#000000"));
                    holder.video_player.setVisibility(View.GONE);
                } else {
                    holder.textView.setText(fileNameFChip);
                    holder.textView.setTextColor(Color.parseColor("#000000"));
                    holder.video_player.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * One holder class serves both row layouts. Group rows fill textView and gridView; child rows
     * fill image, video_player, textView and cb.
     */
    private class ViewHolder {
        TextView textView;
        ImageView image;
        GridView gridView;
        ImageView video_player;
        public CheckBox cb;
    }
}
