/*
 * Holds the image, name, date and size views of one row, all null until the caller fills them in.
 */
package com.elvaVik;

import android.widget.ImageView;
import android.widget.TextView;

public class CHolder
{
    public ImageView imgView;
    public TextView Name;
    public TextView date;
    public TextView size;
    
    public CHolder()
    {
    	imgView = null;
    	Name = null;
    	date = null;
    	size = null;    	
    }
}
