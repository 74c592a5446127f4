/*
 * Runs a phone keypad whose twelve pads edit a number string at the caret or selection of a text
 * field that shows no soft keyboard. The numberStr field is the working copy each pad and
 * backspace press builds on. Every text change runs a search over contacts decoded once from the
 * cached JSON list. The first match's name and number are shown with the typed text highlighted in
 * bold, and tapping either fills the field with that number. The call button dials numberStr
 * through CommonUtils.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.customViews.GoEditText;
import com.raltavio.backupandrestore.callloghistoryandbackup.customViews.GoEditTextListener;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PlaySound;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DiallerFragment extends Fragment {

    /**
     * Index 0 to 9 are the digit pads, 10 is "*" and 11 is "#"; initView finds them by the ids
     * num_0 to num_11.
     */
    private RelativeLayout[] numPads = new RelativeLayout[12];
    private GoEditText edtNumber;
    private ImageView imgBackSpace, imgCall;
    /**
     * Keypad and backspace edits start from this string, not from the field, so it must be kept in
     * step whenever the field changes in another way.
     */
    private String numberStr = "";
    private RelativeLayout searchDataLayout;
    private TextView txtSearchedName, txtSearchedNumber;
    /**
     * Filled once in onCreateView from the cached JSON; filter searches it on every text change.
     */
    private ArrayList<Contact> contactsList;
    private PlaySound playSound;

    public DiallerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialler, container, false);

        playSound = new PlaySound(getContext());

        initView(view);
        initContacts();
        return view;
    }

    private void initView(View view) {

        int id = 0;
        for (int i = 0; i < numPads.length; i++) {
            // The ids are looked up by name at run time, so the layout must define num_0 through
            // num_11 or findViewById returns null here.
            id = getResources().getIdentifier("num_" + i, "id", getContext().getPackageName());
            numPads[i] = view.findViewById(id);
            numPads[i].setOnClickListener(numPadClickListener);
        }

        searchDataLayout = view.findViewById(R.id.searchDataLayout);
        txtSearchedName = view.findViewById(R.id.txtSearchedName);
        txtSearchedNumber = view.findViewById(R.id.txtSearchedNumber);
        imgBackSpace = view.findViewById(R.id.icnBack);
        imgCall = view.findViewById(R.id.icnCall);

        searchDataLayout.setVisibility(View.GONE);

        edtNumber = view.findViewById(R.id.edtNumber);
        edtNumber.addTextChangedListener(numberEditListener);

        // On API 21 and up the soft keyboard is suppressed on focus, so input comes from the pads
        // while the caret and selection still work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edtNumber.setShowSoftInputOnFocus(false);
        } else {
            edtNumber.setTextIsSelectable(true);
        }

        imgBackSpace.setOnClickListener(editBackSpaceListener);
        // A paste or cut changes the field outside the keypad, so numberStr is copied back from
        // the field.
        edtNumber.addListener(new GoEditTextListener() {
            @Override
            public void onPaste() {
                numberStr = edtNumber.getText().toString();
            }

            @Override
            public void onCut() {
                numberStr = edtNumber.getText().toString();
            }
        });

        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>>> on click call::::" + numberStr + "::" + edtNumber.getText().toString());
                // In effect a call is made only when numberStr has at least one non-blank
                // character.
                if (numberStr.trim().length() > 0 && (numberStr != null || !numberStr.equals("") || numberStr.length() > 0)) {

                    try {
                        CommonUtils.makeCall(getActivity(), numberStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        // Clears both the field and numberStr. Returning false leaves the long press unconsumed,
        // so the click listener can still run; with the field empty, that click only hides the
        // match panel.
        imgBackSpace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                edtNumber.setText("");
                numberStr = "";
                searchDataLayout.setVisibility(View.GONE);
                return false;
            }
        });

        txtSearchedNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });

        txtSearchedName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name also copies the number, not the name, into the field.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });

        // Hides the match panel when the field starts out blank.
        if (edtNumber.getText().toString().trim().length() == 0) {
            searchDataLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Decodes the cached contact list. An empty cache string gives an empty list, and a JSON error
     * leaves contactsList null, which makes filter throw on the first text change.
     */
    private void initContacts() {
        Type dataToken = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                ArrayList<Contact> contList = new Gson().fromJson(PreferenceManager.getContactList(), dataToken);
                contactsList = contList;
            } else {
                contactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }

            System.out.println(">>>> loading started got contacts>>>>>>>");

            if (contactsList == null)
                contactsList = new ArrayList();

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener numPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The builder starts from numberStr, and the loop stops at the pad that was pressed.
            StringBuilder builder = new StringBuilder(numberStr);
            for (int i = 0; i < numPads.length; i++) {
                if (numPads[i] == view) {
                    try {
                        if (i < 10) {
                            // Digits play the sound with their own index, while "*" and "#" both
                            // play sound 1.
                            playSound.playSound(i);
                        } else {
                            playSound.playSound(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // There are three cases: an empty field appends, a bare caret inserts at the
                    // caret, and a selection is replaced by the pressed symbol. Each setText fires
                    // the TextWatcher, which reruns the search.
                    if (edtNumber.getText().toString().length() == 0) {
                        if (i == 10) {
                            builder.append("*");
                        } else if (i == 11) {
                            builder.append("#");
                        } else {
                            builder.append("" + i);
                        }
                        numberStr = builder.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(edtNumber.getText().length());
                    } else if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                        // For "123" with the caret at 1, pressing 9 gives "1923" with the caret
                        // moved to 2.
                        int cursorPos = edtNumber.getSelectionEnd();
                        if (i == 10) {
                            builder.insert(cursorPos, "*");
                        } else if (i == 11) {
                            builder.insert(cursorPos, "#");
                        } else {
                            builder.insert(cursorPos, "" + i);
                        }
                        numberStr = builder.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(cursorPos + 1);
                    } else {
                        // For "12345" with 1 to 3 selected, pressing "#" gives "1#45" with the
                        // caret at 2.
                        int start = edtNumber.getSelectionStart();
                        int end = edtNumber.getSelectionEnd();
                        if (i == 10) {
                            builder.replace(start, end, "*");
                        } else if (i == 11) {
                            builder.replace(start, end, "#");
                        } else {
                            builder.replace(start, end, "" + i);
                        }
                        numberStr = builder.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(start + 1);
                    }
                    break;
                }
            }
        }
    };

    View.OnClickListener editBackSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StringBuilder builder = new StringBuilder(numberStr);
            if (edtNumber.getText().toString().length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
                return;
            }
            // No text selected: delete the character before the cursor
            if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                int cursorPos = edtNumber.getSelectionEnd();
                System.out.println(">>> cursor pos::::" + cursorPos);
                // A caret at position 0 has nothing before it, so nothing is deleted.
                if (cursorPos != 0) {
                    builder.replace(cursorPos - 1, cursorPos, "");
                    numberStr = builder.toString();
                    edtNumber.setText(numberStr);
                    // For "1923" with the caret at 2, the "9" is removed, giving "123" with the
                    // caret at 1.
                    edtNumber.setSelection(cursorPos - 1);
                }
            } else {
                // A selection is removed whole, and the caret is left where the selection started.
                int start = edtNumber.getSelectionStart();
                builder.replace(start, edtNumber.getSelectionEnd(), "");
                numberStr = builder.toString();
                edtNumber.setText(numberStr);
                edtNumber.setSelection(start);
            }
            if (numberStr.length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
            }
        }
    };

    TextWatcher numberEditListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The trimmed field text is searched on every change; a blank field or no match hides
            // the panel.
            Contact contact = filter(charSequence.toString().trim());
            if (contact != null && charSequence.toString().trim().length() > 0) {
                txtSearchedName.setText("" + contact.getDisplayName());
                // Both strings are lowercased before highlighting, so the bold tags are matched
                // against lowercase text.
                txtSearchedNumber.setText(Html.fromHtml(wrapVowelsInColor(contact.getFormattedNumber()
                        .toLowerCase(), contact.getSearchedtext().toLowerCase())));
                searchDataLayout.setVisibility(View.VISIBLE);
            } else {
                searchDataLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Returns the first contact whose number with spaces removed, or whose display name, contains
     * the lowercased query, or null if none does. The query is stored on the match for
     * highlighting. For example, "98" matches the number "+1 98 76" because "+19876" contains
     * "98".
     */
    public Contact filter(String query) {
        if (query == null) return null;

        query = query.toLowerCase(Locale.getDefault());

        for (Contact contact : contactsList) {
            if ((contact.getFormattedNumber() != null &&
                    contact.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(query))
                    || (contact.getDisplayName() != null &&
                    contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(query))) {
                // The searched text is saved on the shared Contact object and overwritten by the
                // next search that matches it.
                contact.setSearchedtext(query);
                return contact;
            }
        }
        return null;
    }

    /**
     * Wraps every occurrence of textEntered in text with bold black font tags and returns text
     * unchanged when it does not occur. Null inputs count as empty, and an empty text gives an
     * empty result.
     */
    public String wrapVowelsInColor(String text, String textEntered) {
        if (textEntered == null) {
            textEntered = "";
        }
        if (text == null) {
            text = "";
        }
        StringBuilder outputSb = new StringBuilder(text.toCharArray().length);

        // highlight the searched text in bold
        if (text.length() > 0) {
            if (textEntered.toLowerCase().length() > 0) {
                // The match here runs on the number with its spaces, so a query that matched only
                // after filter removed spaces is not highlighted.
                if (text.toLowerCase().indexOf(textEntered.toLowerCase()) != -1) {

                    String newSearchedString = wrapInColor("#000000", textEntered);

                    if (newSearchedString != null) {
                        // For text "555 123" and entered "12", the result is "555 <b><font
                        // color='#000000'>12</font></b>3".
                        outputSb.append(text.replace(textEntered.toLowerCase(), newSearchedString.toLowerCase()));
                    }

                } else {
                    outputSb.append(text);
                }

            } else {
                outputSb.append(text);

            }

        }

        return outputSb.toString();
    }

    /**
     * Builds an HTML bold font tag around the given text, for Html.fromHtml to render.
     */
    public String wrapInColor(String color, String checkStart) {

        return String.format("<b><font color='%s'>%s</font></b>", color, checkStart);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
