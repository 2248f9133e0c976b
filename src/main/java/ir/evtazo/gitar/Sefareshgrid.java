/*
 * Supplies grid cells by inflating a layout for new cells or reusing recycled ones, then filling
 * each cell's text and image from the arrays given to the constructor.
 */
package ir.evtazo.gitar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid adapter pairing each label with the image at the same index; imageIds must be at least as
 * long as labels, whose length sets the item count.
 */
public class Sefareshgrid extends BaseAdapter {
    private final String[] net;
    private final int[] Imagecode;
    private final Context sContext;

    public Sefareshgrid(Context context,
                      String[] labels,int[] imageIds) {
        sContext = context;
        Imagecode = imageIds;
        net = labels;
    }
    @Override
    public int getCount() {
        return net.length;
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so click handlers must work
     * from the position alone.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        TextView txtshabake;
        ImageView imgshabake;
        LayoutInflater inflater = (LayoutInflater) sContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Recycled views are reused as they are; new cells are inflated with a null parent, so the
        // root's layout params are dropped until the grid attaches the cell.
        if (convertView== null){
            grid = inflater.inflate(R.layout.shabakevi,null);
        }else{
            grid = convertView;
        }
        // Both views are looked up again on each bind, since no holder is kept on the cell.
        txtshabake = grid.findViewById(R.id.txtshabake);
        imgshabake =grid.findViewById(R.id.imgshabake);
        imgshabake.setImageResource(Imagecode[position]);
        txtshabake.setText(net[position]);
        return grid;
    }


}
