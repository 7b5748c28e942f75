/*
 * Renders the current page held in the shared Main.objectPage as a bordered grid inside
 * R.id.mainlayout. onCreate first lets the inherited Action() refresh that page from the intent
 * extras. It then reads the title, the row objects and the column widths from the page through
 * JsonActivity. setChildlinearlayout turns the string matrix and float weights into a vertical
 * stack of horizontal rows, with blue divider views between cells and between rows, and styles row
 * 0 as a bold header.
 */
package uk.telvovex.universalapp.myvin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the current page in Main.objectPage as a table: a title, then rows of text cells set apart by
 * thin blue divider views.
 */
public class Table extends UMPage {
	    TextView mSelected;
	    String[] mLocations;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        // The theme is set before super.onCreate and setContentView, since views inflated
	        // afterwards take their styling from the theme current at that point.
	        setTheme(Main.THEME);
	        
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.table);
	        
	        getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// Action() may replace Main.objectPage with a newly fetched page, so it runs before the
			// title and table are read from it.
			Action();
			View actionbar = LayoutInflater.from(this).inflate(R.layout.titleview, null);
	        getSupportActionBar().setCustomView(actionbar);
	        getSupportActionBar().setDisplayShowCustomEnabled(true);	

			TextView Title=(TextView)findViewById(R.id.title);
			JsonActivity js = new JsonActivity();
				Title.setText(js.getTitlePage(Main.objectPage));
				LinearLayout mainlayout=(LinearLayout) findViewById(R.id.mainlayout);
			
			try {
				// Each row array below is replaced by getTableRowPage's result, so the preset
				// column count only sizes the outer array; setChildlinearlayout reads width.length
				// cells from every row, so each row needs at least that many.
				final JSONArray arrayMenu=js.getTablePage(Main.objectPage);
				final String[] width = js.getTableWidthPage(Main.objectPage);
				String[][] rows = new String[arrayMenu.length()][width.length];
					Log.i("one", String.valueOf(arrayMenu.opt(1)));
				for(int i=0;i<arrayMenu.length();i++){
					rows[i]=js.getTableRowPage(arrayMenu.getJSONObject(i));
				}
				
				// Widths become layout weights: for widths "1" and "3" the first column gets
				// roughly a quarter of the row, less the thin dividers.
				float[] Fwidth = new float[width.length];
				for(int i=0;i<width.length;i++){
					Fwidth[i] = Float.parseFloat(width[i]);
				}
				
				final View addlinchild=setChildlinearlayout(rows, Fwidth);
				mainlayout.addView(addlinchild);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	    }

		/**
		 * For a two-column, three-row table each row holds divider, cell, divider, cell, divider
		 * (five children), and the outer layout holds a top line plus a row and a line per row,
		 * seven children in all.
		 */
		private View setChildlinearlayout(String[][] subrows, float[] width) {
			LinearLayout addlinchild=new LinearLayout(this);
			addlinchild.setOrientation(LinearLayout.VERTICAL);
			addlinchild.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// This one params object, with 20px side margins, is shared by every row and every
			// horizontal line added below.
			layoutParams.setMargins(20, 0, 20, 0);
		

			for(int i=0;i<subrows.length;i++){
				LinearLayout addlinchildGorizontal=new LinearLayout(this);
				for(int j=0;j<width.length;j++){
					addlinchildGorizontal.setLayoutParams(new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					ViewGroup.LayoutParams largeLeftside=new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							width[j]);
					// Vertical dividers get weight 0.005, so against column weights of 1 or more
					// they take only a sliver of the width.
					ViewGroup.LayoutParams linepar=new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							0.005f);
					Log.i("i "+String.valueOf(i), subrows[i][j]);

					TextView addtextchild=new TextView(this);
					addtextchild.setText(subrows[i][j]);
					addtextchild.setPadding(10, 15, 10, 2);
			        // Row 0 is the header: bold, 16sp, and less top padding than body cells.
			        if(i==0){
			        	addtextchild.setTypeface(null, Typeface.BOLD);
						addtextchild.setTextSize(16);
						addtextchild.setPadding(10, 10, 10, 0);
					}
			        
			        TextView Line2=new TextView(this);
					Line2.setPadding(-1, 15, 0, 2);
					Line2.setText("");
					Line2.setGravity(Gravity.RIGHT);
					Line2.setBackgroundResource(R.color.blue);
					
					// Line3 is the left-edge divider, added only before the first cell, while
					// Line2 follows every cell; fresh views are made each time because an Android
					// view can have only one parent.
					TextView Line3=new TextView(this);
					Line3.setPadding(-1, 15, 0, 2);
					Line3.setText("");
					Line3.setGravity(Gravity.RIGHT);
					Line3.setBackgroundResource(R.color.blue);
					
			        
			        if(j==0){
			        	addlinchildGorizontal.addView(Line3, linepar);
			        }
			        addlinchildGorizontal.addView(addtextchild, largeLeftside);
			        addlinchildGorizontal.addView(Line2, linepar);
					
					
					
				}

				TextView Line=new TextView(this);
				Line.setPadding(0, -17, 0, 0);
				Line.setBackgroundResource(R.color.blue);
				
				// Linefirst draws the top border above row 0 and Line the border under each row,
				// again as separate views since one view cannot be added twice.
				TextView Linefirst=new TextView(this);
				Linefirst.setPadding(0, -17, 0, 0);
				Linefirst.setBackgroundResource(R.color.blue);
		        if(i==0){
		        	addlinchild.addView(Linefirst, layoutParams);
		        }
		        addlinchild.addView(addlinchildGorizontal, layoutParams);
		        addlinchild.addView(Line, layoutParams);
				
			}
			
			return addlinchild;
		}
	    
}
