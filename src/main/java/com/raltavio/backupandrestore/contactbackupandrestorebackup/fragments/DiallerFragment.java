/*
 * A twelve-key dial pad builds a number in numberStr and mirrors it into a GoEditText that never
 * raises the soft keyboard. Below it, the first saved contact whose number or name contains the
 * typed text is shown. Key presses and backspace edit a StringBuilder copy of numberStr at the
 * field's cursor or selection, then write the result back with setText, which fires the
 * TextWatcher search. Paste, cut and tapping the suggestion each resync numberStr from the field,
 * so the cursor positions read from the field stay valid for numberStr. The contact list is read
 * once from PreferenceManager JSON, after the views are set up, and the call button passes
 * numberStr to CommonUtils.makeCall.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.fragments;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.customViews.GoEditText;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.customViews.GoEditTextListener;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PlaySound;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DiallerFragment extends Fragment {


    private GoEditText edtNumber;
    private ImageView imgBackSpace;
    private RelativeLayout searchDataLayout;
    /**
     * The array length drives the lookup loop in initView, so the layout must define ids num_0
     * through num_11. A missing id leaves a null entry, and setOnClickListener then throws.
     */
    private RelativeLayout[] numPads = new RelativeLayout[12];
    private TextView txtSearchedNumber, txtSearchedName;

    /**
     * The working copy of the number that all edits apply to. It starts empty, matching the empty
     * field.
     */
    private String numberStr = "";
    private PlaySound playSound;
    private ImageView imgCall;
    private ArrayList<Contact> contactsList;


    public DiallerFragment() {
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
        int it;
        // Keys num_0..num_9 are digits, num_10 is '*' and num_11 is '#'
        for (int i = 0; i < numPads.length; i++) {
            // Resolves each key's id by name at run time. getIdentifier returns 0 when no such id
            // exists.
            it = getResources().getIdentifier("num_" + i, "id", getContext().getPackageName());
            numPads[i] = (RelativeLayout) view.findViewById(it);
            numPads[i].setOnClickListener(numPadClickListener);
        }

        searchDataLayout = (RelativeLayout) view.findViewById(R.id.searchDataLayout);
        txtSearchedName = (TextView) view.findViewById(R.id.txtSearchedName);
        txtSearchedNumber = (TextView) view.findViewById(R.id.txtSearchedNumber);

        imgBackSpace = (ImageView) view.findViewById(R.id.icnBack);
        imgCall = (ImageView) view.findViewById(R.id.icnCall);
        searchDataLayout.setVisibility(View.GONE);

        edtNumber = (GoEditText) view.findViewById(R.id.edtNumber);
        edtNumber.addTextChangedListener(numberEditListener);

        // On API 21 and later, the field keeps focus and cursor without opening the soft keyboard.
        // Older versions instead make the text selectable so a cursor position can still be set.
        if (Build.VERSION.SDK_INT >= 21) {
            edtNumber.setShowSoftInputOnFocus(false);
        } else {
            edtNumber.setTextIsSelectable(true);
        }

        imgBackSpace.setOnClickListener(editBackSpaceListener);

        // Paste and cut change the field without going through the key handler, so numberStr is
        // re-read from the field to keep positions aligned.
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
            public void onClick(View view) {
                System.out.println(">>>> on click call::::" + numberStr+"::"+edtNumber.getText().toString());
                // A call is placed only when numberStr has at least one non-blank character.
                // Exceptions from makeCall are printed, not shown to the user.
                if (!numberStr.trim().equals("") && (numberStr != null || !numberStr.equals("") || numberStr.length() > 0)) {
                    try {
                        CommonUtils.makeCall(getActivity(), numberStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        imgBackSpace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long-press clears everything. Returning false leaves the event unconsumed, so
                // the click listener may also run; with the field empty, it only hides the
                // suggestion.
                edtNumber.setText("");
                numberStr = "";
                searchDataLayout.setVisibility(View.GONE);
                return false;
            }
        });

        txtSearchedNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suggestion's number text, formatted and lower-cased, with any HTML tags
                // dropped by toString, becomes both the field text and numberStr. It may therefore
                // contain spaces.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });

        txtSearchedName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name does the same as tapping the number: it fills in the number,
                // not the name.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });

        if (edtNumber.getText().toString().trim().length() == 0)
            searchDataLayout.setVisibility(View.GONE);
    }

    TextWatcher numberEditListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every change, including the setText calls from the key and backspace
            // handlers. A blank query still calls filter, but the length check below hides the
            // suggestion.
            Contact searchedContact = filter(charSequence.toString().trim());
            if (searchedContact != null && charSequence.toString().trim().length()>0) {
                txtSearchedName.setText("" + searchedContact.getDisplayName());
                // Highlights the matched part using the text that filter stored on the contact.
                txtSearchedNumber.setText(Html.fromHtml(wrapVowelsInColor(searchedContact.getFormattedNumber().toLowerCase(), searchedContact.getSearchedtext().toLowerCase())));
                searchDataLayout.setVisibility(View.VISIBLE);
            } else {
                searchDataLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    View.OnClickListener numPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The edit is applied to numberStr while the positions come from the field. This only
            // works because every path keeps the two strings equal.
            StringBuilder sb = new StringBuilder(numberStr);

            for (int i = 0; i < numPads.length; i++) {
                if (numPads[i] == view) {
                    try {
                        // Digit keys play the tone with their own index, while '*' and '#' both
                        // play tone 1.
                        if (i < 10)
                            playSound.playSound(i);
                        else
                            playSound.playSound(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (edtNumber.getText().toString().length() == 0) {
                        if (i == 10) {
                            sb.append("*");
                        } else if (i == 11) {
                            sb.append("#");
                        } else {
                            sb.append(i + "");
                        }
                        numberStr = sb.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(edtNumber.getText().length());
                    } else if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                        int pos = edtNumber.getSelectionEnd();
                        if (i == 10) {
                            sb.insert(pos, "*");
                        } else if (i == 11) {
                            sb.insert(pos, "#");
                        } else {
                            sb.insert(pos, i + "");
                        }
                        numberStr = sb.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(pos + 1);
                    } else {
                        // A selection is replaced by the pressed character. For example, "12345"
                        // with 1..3 selected and key 0 gives "1045" with the cursor at 2.
                        int pos1 = edtNumber.getSelectionStart();
                        int pos2 = edtNumber.getSelectionEnd();
                        if (i == 10) {
                            sb.replace(pos1, pos2, "*");
                        } else if (i == 11) {
                            sb.replace(pos1, pos2, "#");
                        } else {
                            sb.replace(pos1, pos2, i + "");
                        }
                        numberStr = sb.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(pos1 + 1);
                    }
                    break;
                }
            }
        }
    };

    View.OnClickListener editBackSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder sb = new StringBuilder(numberStr);
            if (edtNumber.getText().toString().length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
            } else {
                if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                    int pos = edtNumber.getSelectionEnd();
                    System.out.println(">>> cursor pos::::" + pos);
                    // At position 0 nothing is deleted. Otherwise the character before the cursor
                    // goes, so "1923" with the cursor at 2 becomes "123" with the cursor at 1.
                    if (pos != 0) {
                        sb.replace(pos - 1, pos, "");
                        numberStr = sb.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(pos - 1);
                    }
                } else {
                    // A selection is deleted as a whole and the cursor lands at its start.
                    int pos1 = edtNumber.getSelectionStart();
                    int pos2 = edtNumber.getSelectionEnd();
                    sb.replace(pos1, pos2, "");
                    numberStr = sb.toString();
                    edtNumber.setText(numberStr);
                    edtNumber.setSelection(pos1);
                }
                // The TextWatcher hides the suggestion on an empty query as well, so this is a
                // direct second hide after deleting the last character.
                if (numberStr.length() == 0)
                    searchDataLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fills this fragment's own contactsList from the saved JSON. Unlike ContactsFragment, it adds
     * no favorites. On JsonSyntaxException the list stays unset.
     */
    private void initContacts() {
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                Gson gson = new Gson();
                contactsList = gson.fromJson(PreferenceManager.getContactList(), type);
            } else {
                contactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (contactsList == null)
                contactsList = new ArrayList<>();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lower-cases the query with the default locale and returns the first contact, in list order,
     * whose number with spaces removed or whose lower-cased name contains it. The query is stored
     * on that contact for later highlighting. For example, "9876" matches the number "98 76 543"
     * via "9876543". An empty query matches the first contact that has a number or a name.
     */
    public Contact filter(String searchedtext) {
        if (searchedtext == null) {
            return null;
        }
        searchedtext = searchedtext.toLowerCase(Locale.getDefault());
        for (Contact t : contactsList) {
            if ((t.getFormattedNumber() != null && t.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(searchedtext)) || (t.getDisplayName() != null && t.getDisplayName().toLowerCase(Locale.getDefault()).contains(searchedtext))) {
                t.setSearchedtext(searchedtext);
                return t;
            }
        }
        return null;
    }


    /**
     * If searchedtext occurs in subject, ignoring case, every lower-case occurrence is replaced by
     * its bold black font markup. Otherwise subject is returned unchanged, and an empty subject
     * gives "". For example, subject "98 76 543" with query "9876" has no match because of the
     * spaces, so nothing is highlighted.
     */
    public String wrapVowelsInColor(String subject, String searchedtext) {
        if (searchedtext == null)
            searchedtext = "";
        if (subject == null)
            subject = "";
        char[] chars = subject.toCharArray();
        int length = chars.length;
        StringBuilder builder = new StringBuilder(length);
        if (subject.length() > 0) {
            if (searchedtext.toLowerCase().length() > 0) {
                int index = subject.toLowerCase().indexOf(searchedtext.toLowerCase());
                if (index != -1) {
                    String searched = wrapInColor("#000000", searchedtext);
                    if (searched != null) {
                        subject = subject.replace(searchedtext.toLowerCase(), searched.toLowerCase());
                        builder.append(subject);
                    }
                } else {
                    builder.append(subject);
                }
            } else {
                builder.append(subject);
            }
        }
        return builder.toString();
    }

    public String wrapInColor(String color, String text) {
        // Produces the markup that Html.fromHtml turns into bold colored text, such as <b><font
        // color='#000000'>98</font></b> for text "98".
        return String.format("<b><font color='%s'>%s</font></b>", color, text);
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
