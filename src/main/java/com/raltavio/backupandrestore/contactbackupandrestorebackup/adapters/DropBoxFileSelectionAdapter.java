/*
 * Lists Dropbox file names and highlights one row as the current choice, held only in the public
 * selectedPosition. It starts at 0, so the first row is highlighted before any tap. A tap stores
 * that row's position and rebinds every row, so the chosen row turns light gray and the rest turn
 * white.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {
    public int selectedPosition = 0;
    private Activity activity;
    private ArrayList<DropBoxFileData> dropBoxFileDataList;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false keeps the root's layout params and lets
        // RecyclerView attach the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.drop_box_files_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with row 0 selected, tapping row 2 sets 2, and the full rebind turns
                // row 0 white and row 2 gray.
                selectedPosition = position;
                DropBoxFileSelectionAdapter.this.notifyDataSetChanged();
            }
        });

        // Both colors are set on every bind because holders are recycled; a reused holder would
        // otherwise keep a stale highlight.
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

        public ViewHolder(View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }


}
