/*
 * Lists Dropbox file names and lets the user pick one by tapping, highlighting the picked row in
 * light gray and the others in white. The choice lives in the public selectedPosition, which
 * starts at 0, so the first row is selected before any tap. A tap stores the row's position and
 * calls notifyDataSetChanged() so every visible row repaints its background.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    public int selectedPosition = 0;

    public DropBoxFileSelectionAdapter(Activity activity, ArrayList<DropBoxFileData> dropBoxFileDataList) {
        this.activity = activity;
        this.dropBoxFileDataList = dropBoxFileDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.drop_box_files_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; a full refresh is used so the
                // previously highlighted row also turns white.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // Both branches set a colour, so a recycled row never keeps the highlight of the file it
        // showed before.
        if (selectedPosition == position) {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
        }else {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return dropBoxFileDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView txtFileName;
        private RelativeLayout mainLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }

}
