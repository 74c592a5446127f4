package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.activity.BlockListActivity;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import robohost.Host;

/** Steps the blocking tests share: menus of home and of the block list, typing, the rows, the saved list. */
final class BlockSteps {

    private BlockSteps() {
    }

    /** Taps an item of the toolbar menu of the screen in front; returns the screen then in front. */
    static Activity menu(Activity activity, int itemId) {
        activity.onOptionsItemSelected(activity.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(itemId));
        Host.settle();
        return Host.top();
    }

    static BlockListActivity openBlockList(Activity home) {
        return (BlockListActivity) menu(home, R.id.action_block_list);
    }

    /** The number (or pattern) screen from one of the block list's menu items: types it, taps done. */
    static void addNumber(BlockListActivity list, int itemId, String number) {
        Activity add = menu(list, itemId);
        type(add, R.id.edtNumber, number);
        Host.click(add.findViewById(R.id.fabDone));
    }

    static void type(Activity activity, int editId, String text) {
        activity.<EditText>findViewById(editId).setText(text);
        Host.settle();
    }

    /** The number texts of the block list's rows, top to bottom. */
    static List<String> shownNumbers(BlockListActivity list) {
        return texts(list.findViewById(R.id.blockListRecycler), R.id.txt_number);
    }

    /** The given text of each row of a list, bound the way the list binds it. */
    static List<String> texts(RecyclerView recycler, int textId) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(holder.itemView.<TextView>findViewById(textId).getText().toString());
        }
        return texts;
    }

    /** The row on screen at a position of a list. */
    static View row(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The block list as the app saved it. */
    static List<BlockData> saved() {
        String json = PreferenceManager.getBlockContacts();
        if (json.equals("")) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<BlockData>>() {
        }.getType());
    }

    static List<String> savedNumbers() {
        List<String> numbers = new ArrayList<>();
        for (BlockData data : saved()) numbers.add(data.getNumber());
        return numbers;
    }
}
