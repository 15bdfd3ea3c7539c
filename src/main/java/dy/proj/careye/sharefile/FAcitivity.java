/*
 * Shows a grid in which every cell repeats one bitmap, decoded from test.jpg in external storage,
 * beside a title and subtitle taken from two parallel string arrays. onCreate decodes the bitmap
 * into the shared field bit before attaching the adapter, so getView can read it when the GridView
 * asks for each cell.
 */
package dy.proj.careye.sharefile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dy.proj.careye.R;

public class FAcitivity extends Activity {
	private static final String TAG="AndroidTest2_3_3";
	public class ImageAdapter extends BaseAdapter  
	{   
		private Context mContext;   
		         
		public ImageAdapter(Context c)   
		{     
			Log.d(TAG,"ImageAdapter 1");
			mContext = c;     
		}   
		    
		/**
		 * The cell count comes from textArray1 only, while getView also indexes textArray2 at the
		 * same position, so both arrays must stay the same length (six each gives six cells).
		 */
		public int getCount() {  
			return textArray1.length;
		}   
		public Object getItem(int position) { return position;}   
		public long getItemId(int position) { return position; }   
		       
		public View getView(int position, View convertView, ViewGroup parent)   
		{  
			Log.d(TAG,"000000000000000");
	           
			// Inflates a fresh row on every call and ignores convertView, so no cell view is
			// reused while scrolling.
			View view=View.inflate(FAcitivity.this, R.layout.demo_grid_row, null);
			RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.rlGridRow);
			ImageView image=(ImageView)rl.findViewById(R.id.imageView01);
			// bit is null when decodeFile could not read the file.
			image.setImageBitmap(bit);

			TextView tv1=(TextView)rl.findViewById(R.id.txtLink1);
			tv1.setText(textArray1[position]);
			TextView tv2=(TextView)rl.findViewById(R.id.txtLink2);
			tv2.setText(textArray2[position]);
			return rl;
		}
	}

	private String[] textArray1 = { "婺源", "丹霞山", "周庄","婺源1", "丹霞山1", "周庄1" };
		private String[] textArray2={"油菜花盛开的地方","红绿之间，雄壮与温柔","梦中的水乡","油菜花盛开的地方1","红绿之间，雄壮与温柔1","梦中的水乡1"};
		private Bitmap bit;
	    @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.demo_main);
	        String imagepath = Environment.getExternalStorageDirectory()+"/test.jpg";
	        // Must run before setAdapter so cells find the bitmap already loaded.
	        bit=BitmapFactory.decodeFile(imagepath);
	        GridView gv = (GridView)findViewById(R.id.GridView01);
	        Log.d(TAG,"+++++++++++1");
	        ImageAdapter ia = new ImageAdapter(this);
	        gv.setAdapter(ia);

	    } 

	 
}
