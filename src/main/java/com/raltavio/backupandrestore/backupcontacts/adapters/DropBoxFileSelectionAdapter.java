/*
 * Lists file names in a RecyclerView and marks exactly one row as selected with a light gray
 * background; the others are white. selectedPosition is public, starts at 0 so the first file is
 * highlighted before any tap, and is read by outside code to learn the choice. A tap stores the
 * tapped row's position and redraws the whole list, so the old highlight clears and the new one
 * appears.
 */
package com.raltavio.backupandrestore.backupcontacts.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    /**
     * Index into dropBoxFileDataList; stays 0 even when the list is empty.
     */
    public int selectedPosition = 0;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }


    @NonNull
    @Override
    public DropBoxFileSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with the parent and false applies the RecyclerView's layout params without
        // attaching the view twice.
        View view = LayoutInflater.from(activity).inflate(R.layout.drop_box_files_list_item, parent, false);
        return new DropBoxFileSelectionAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull DropBoxFileSelectionAdapter.ViewHolder holder, int position) {
        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the position captured at bind time, which stays right because every change
                // triggers a full rebind.
                selectedPosition = position;
                // Rebinds all rows, not just the two that changed, so the background colors follow
                // selectedPosition.
                notifyDataSetChanged();
            }
        });

        // Both branches set a color because recycled rows keep the background from their previous
        // binding.
        if (selectedPosition == position) {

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

        public ViewHolder(View view) {
            super(view);
            txtFileName = view.findViewById(R.id.txtFileName);
            mainLayout = view.findViewById(R.id.mainLayout);
        }


    }
}
