/*
 * Lists Dropbox file names and highlights one row as selected. selectedPosition starts at 0, so
 * the first row is highlighted before any tap. Tapping a row stores its position there and redraws
 * every row, so the old highlight turns white and the new one turns light gray. The field is
 * public, so other code can read the chosen index from it.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.models.DropBoxFileData;

import java.util.ArrayList;

public class DropBoxFileSelectionAdapter extends RecyclerView.Adapter<DropBoxFileSelectionAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    /**
     * Stays 0 even when the list is empty, so it is not guaranteed to point at an existing row.
     */
    public int selectedPosition = 0;


    public DropBoxFileSelectionAdapter(Activity activity,ArrayList<DropBoxFileData> dropBoxFileDataList) {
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
    public void onBindViewHolder(@NonNull ViewHolder holder,final int position) {


        holder.txtFileName.setText(dropBoxFileDataList.get(position).getFileName());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from bind time; notifyDataSetChanged rebinds all visible rows
                // so exactly one shows the light gray background.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        // Both branches set a color because holders are recycled; without the else, a reused row
        // could keep an old highlight.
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
