package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.activity.BlockListActivity;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import robohost.Host;

/** Steps the blocking tests share: the block list from home's menu, typing, its rows, the saved list. */
final class BlockSteps {

    private BlockSteps() {
    }

    static BlockListActivity openBlockList(Activity home) {
        return (BlockListActivity) Steps.menu(home, R.id.action_block_list);
    }

    /** The number (or pattern) screen from one of the block list's menu items: types it, taps done. */
    static void addNumber(BlockListActivity list, int itemId, String number) {
        Activity add = Steps.menu(list, itemId);
        type(add, R.id.edtNumber, number);
        Host.click(add.findViewById(R.id.fabDone));
    }

    static void type(Activity activity, int editId, String text) {
        activity.<EditText>findViewById(editId).setText(text);
        Host.settle();
    }

    /** The number texts of the block list's rows, top to bottom. */
    static List<String> shownNumbers(BlockListActivity list) {
        return Steps.boundTexts(list.findViewById(R.id.blockListRecycler), R.id.txt_number);
    }

    /** The block list as the app saved it (the blockedContacts preference). */
    static List<BlockData> saved() {
        return new Gson().fromJson(PreferenceManager.getBlockContacts(), new TypeToken<List<BlockData>>() {
        }.getType());
    }

    static List<String> savedNumbers() {
        List<String> numbers = new ArrayList<>();
        for (BlockData data : saved()) numbers.add(data.getNumber());
        return numbers;
    }
}
