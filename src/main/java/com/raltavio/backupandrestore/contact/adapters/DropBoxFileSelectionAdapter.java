/*
 * Lists file names from DropBoxFileData items and highlights exactly one row as selected.
 * selectedPosition starts at 0, so the first row is highlighted before any tap. Tapping a row
 * stores its position and calls notifyDataSetChanged, which rebinds every row so the previously
 * selected one turns white again.
 */
package com.raltavio.backupandrestore.contact.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    /**
     * Index of the highlighted row, readable by other classes as the chosen file; it is not
     * checked against the list size, so with an empty list it still reads 0.
     */
    public int selectedPosition = 0;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }

    @NonNull
    @Override
    public DropBoxFileSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.drop_box_files_list_item, parent, false);
        return new DropBoxFileSelectionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DropBoxFileSelectionAdapter.ViewHolder holder, final int position) {
        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the bind-time value. A full notifyDataSetChanged redraws both the
                // newly selected row and the old one.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });




        // The colour is set on every bind, not only on selection, because a recycled row may still
        // carry the highlight of another position.
        if(selectedPosition==position){
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
        }else{
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return dropBoxFileDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtFileName;
        private RelativeLayout mainLayout;

        public ViewHolder(View view) {
            super(view);
            txtFileName = view.findViewById(R.id.txtFileName);
            mainLayout = view.findViewById(R.id.mainLayout);
        }
    }
}
