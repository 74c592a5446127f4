/*
 * Lists Dropbox file names and keeps one row selected, shown with a light gray background while
 * every other row is white. selectedPosition starts at 0, so the first row is highlighted until
 * another is tapped; it is public for other classes to read the choice.
 */
package com.raltavio.backupandrestore.contactbackupbackup.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.models.DropBoxFileData;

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
    public DropBoxFileSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.drop_box_files_list_item, parent, false);
        ViewHolder linearLayout = new ViewHolder(view);
        return linearLayout;
    }

    @Override
    public void onBindViewHolder(@NonNull DropBoxFileSelectionAdapter.ViewHolder holder, final int position) {

        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time becomes the selection.
                selectedPosition = position ;
                // Rebinding every row clears the old highlight and paints the new one, since each
                // bind sets the background from selectedPosition.
                notifyDataSetChanged();
            }
        });

        if (selectedPosition==position){
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.light_gray));
        }else {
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
