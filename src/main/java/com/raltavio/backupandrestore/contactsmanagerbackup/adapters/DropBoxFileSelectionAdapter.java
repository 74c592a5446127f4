/*
 * Lists file names in a RecyclerView and keeps one row selected, drawn light gray while every
 * other row is white. Tapping a row stores its position in selectedPosition and rebinds the whole
 * list so the old highlight is cleared.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {

    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    private Activity activity;
    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    public int selectedPosition=0;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }

    @NonNull
    @Override
    public DropBoxFileSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.drop_box_files_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DropBoxFileSelectionAdapter.ViewHolder holder, final int position) {
        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound.
                selectedPosition=position;
                // Rebinds every row, because the row selected before the tap also has to be
                // repainted white.
                notifyDataSetChanged();
            }
        });
        // Both branches set a color, so a recycled view never keeps the highlight from the row it
        // showed before.
        if (selectedPosition==position) {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
        } else {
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

        public ViewHolder(View itemView) {
            super(itemView);
            txtFileName = (TextView) itemView.findViewById(R.id.txtFileName);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
        }
    }
}
