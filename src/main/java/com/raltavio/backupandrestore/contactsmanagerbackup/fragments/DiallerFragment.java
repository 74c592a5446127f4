/*
 * Drives a dial pad that builds a phone number and suggests a matching contact as it is typed. Pad
 * presses and backspace edit numberStr at the text field's caret or selection and write the result
 * back to the field, while paste, cut, long-press clear and suggestion taps also keep the two in
 * step. Every text change runs filter over contacts parsed from the cached JSON list and, on a
 * match, shows the contact's name and number with the typed part in bold. The call button passes
 * numberStr to CommonUtils.makeCall.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.fragments;

import android.content.Context;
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
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.customViews.GoEditText;
import com.raltavio.backupandrestore.contactsmanagerbackup.customViews.GoEditTextListener;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PlaySound;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DiallerFragment extends Fragment {

    /**
     * Twelve keys located by the resource names num_0 to num_11: indices 0 to 9 are digits, 10
     * enters '*' and 11 enters '#'.
     */
    private RelativeLayout[] numPads = new RelativeLayout[12];
    private GoEditText edtNumber;
    private ImageView imgBackSpace, imgCall;
    /**
     * Working copy of the typed number. Pad and backspace edits are applied to this string and
     * then written to edtNumber, and the call button dials it, so every path that changes the
     * field's text reassigns it.
     */
    private String numberStr = "";
    private RelativeLayout searchDataLayout;
    private TextView txtSearchedName, txtSearchedNumber;
    private PlaySound playSound;
    /**
     * Filled by initContacts from the cached JSON; filter scans it in stored order.
     */
    private ArrayList<Contact> contactsList;

    TextWatcher numberEditListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The trimmed input is searched. An empty query would match the first contact with any
            // non-null number, since every string contains "", which is why the length check hides
            // the suggestion for empty input.
            Contact contact = filter(charSequence.toString().trim());
            if (contact != null && charSequence.toString().trim().length() > 0) {
                txtSearchedName.setText(contact.getDisplayName() + "");
                // A null formatted number becomes empty. The number is lowercased, and the part
                // equal to the query that filter stored on the contact is bolded through HTML.
                txtSearchedNumber.setText(Html.fromHtml(wrapVowelsInColor(contact.getFormattedNumber() == null ? "" : contact.getFormattedNumber().toLowerCase(),
                        contact.getSearchedtext().toLowerCase())));
                searchDataLayout.setVisibility(View.VISIBLE);
            } else {
                searchDataLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public DiallerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialler, container, false);
        playSound = new PlaySound(getContext());
        initView(view);
        initContacts();
        return view;
    }

    private void initView(View view) {
        for (int i = 0; i < numPads.length; i++) {
            // Each key is found by name, so the layout must define all twelve ids; a missing one
            // gives a null view, and the setOnClickListener call then throws.
            int id = getResources().getIdentifier("num_" + i, "id", getContext().getPackageName());
            numPads[i] = view.findViewById(id);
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

        // From API 21 the soft keyboard is kept from opening on focus, so input comes from the pad
        // while the caret and selection stay usable.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            edtNumber.setShowSoftInputOnFocus(false);
        } else {
            edtNumber.setTextIsSelectable(true);
        }
        imgBackSpace.setOnClickListener(editBackSpaceListener);

        // Paste and cut change the field without going through the pad, so numberStr is
        // resynchronised from the field.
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
                System.out.println(">>>> on click call::::" + numberStr + "::" + edtNumber.getText().toString());
                // Dials only when numberStr has a non-whitespace character; failures from makeCall
                // are logged and swallowed.
                if (numberStr.trim().length() > 0 && (!(numberStr == null || numberStr.equals("") || numberStr.length() <= 0))) {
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
                // Clears both copies of the number and hides the suggestion.
                edtNumber.setText("");
                numberStr = "";
                searchDataLayout.setVisibility(View.GONE);
                // Returning false leaves the long press unconsumed, so the ordinary click handler
                // may also run on release; with the text already empty, it only hides the
                // suggestion.
                return false;
            }
        });

        txtSearchedNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suggestion's number is taken from its displayed text, which is lowercased
                // and free of the bold markup; tapping the name does the same.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });

        txtSearchedName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });

        if (edtNumber.getText().toString().trim().length() == 0) {
            searchDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The pressed key's index is found by comparing view identity. The edit is built on numberStr
     * using the field's caret or selection, so both must hold the same text. An empty field
     * appends the character. A collapsed caret inserts it at the caret and moves the caret past
     * it. A selection is replaced, with the caret placed after the new character. For example,
     * "123" with caret 1 and key 5 gives "1523" with caret 2, and "1234" with 1 to 3 selected and
     * key 0 gives "104" with caret 2.
     */
    View.OnClickListener numPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StringBuilder strBld = new StringBuilder(numberStr);
            for (int i = 0; i < numPads.length; i++) {
                if (numPads[i] == view) {
                    try {
                        // Digits play their own tone; '*' and '#' both play tone 1.
                        if (i < 10)
                            playSound.playSound(i);
                        else playSound.playSound(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (edtNumber.getText().toString().length() == 0) {
                        if (i == 10) {
                            strBld.append("*");
                        } else if (i == 11) {
                            strBld.append("#");
                        } else {
                            strBld.append(i + "");
                        }
                        numberStr = strBld.toString();
                        // Setting the text fires onTextChanged, which refreshes the suggestion;
                        // the caret is then placed explicitly.
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(edtNumber.getText().length());
                    } else if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                        int cursorPos = edtNumber.getSelectionEnd();
                        if (i == 10) {
                            strBld.insert(cursorPos, "*");
                        } else if (i == 11) {
                            strBld.insert(cursorPos, "#");
                        } else {
                            strBld.insert(cursorPos, i + "");
                        }
                        numberStr = strBld.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(cursorPos + 1);
                    } else {
                        int start = edtNumber.getSelectionStart();
                        int end = edtNumber.getSelectionEnd();
                        if (i == 10) {
                            strBld.replace(start, end, "*");
                        } else if (i == 11) {
                            strBld.replace(start, end, "#");
                        } else {
                            strBld.replace(start, end, i + "");
                        }
                        numberStr = strBld.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(start + 1);
                    }

                    break;
                }
            }
        }
    };


    /**
     * Deletes the character before a collapsed caret, or the whole selection. For example, "1523"
     * with caret 2 becomes "123" with caret 1, while a caret at 0 changes nothing. For a
     * selection, the caret lands at the start of the removed range. An empty field or an empty
     * result hides the suggestion.
     */
    View.OnClickListener editBackSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StringBuilder strBld = new StringBuilder(numberStr);
            if (edtNumber.getText().toString().length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
                return;
            }
            if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                int cursorPos = edtNumber.getSelectionEnd();
                System.out.println(">>> cursor pos::::" + cursorPos);
                if (cursorPos != 0) {
                    strBld.replace(cursorPos - 1, cursorPos, "");
                    numberStr = strBld.toString();
                    edtNumber.setText(numberStr);
                    edtNumber.setSelection(cursorPos - 1);
                }
            } else {
                int start = edtNumber.getSelectionStart();
                int end = edtNumber.getSelectionEnd();
                strBld.replace(start, end, "");
                numberStr = strBld.toString();
                edtNumber.setText(numberStr);
                edtNumber.setSelection(start);
            }
            if (numberStr.length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Parses the cached JSON contact list with Gson, without pinning favorites. An empty cache or
     * a JSON null yields an empty list; on malformed JSON the exception is logged and contactsList
     * keeps its prior value.
     */
    private void initContacts() {
        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                Gson gson = new Gson();

                contactsList = gson.fromJson(PreferenceManager.getContactList(), listType);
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
     * Returns the first contact, in list order, whose formatted number with spaces removed
     * contains the lowercased query, or whose display name contains it. The query itself keeps any
     * spaces. For example, "55" matches the number "+1 555 0100" through "+15550100". On a match
     * the query is stored on the contact via setSearchedtext for highlighting; null text or no
     * match returns null.
     */
    public Contact filter(String text) {
        if (text == null) return null;
        String query = text.toLowerCase(Locale.getDefault());
        for (Contact contact : contactsList) {
            if ((contact.getFormattedNumber() != null &&
                    contact.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(query)) ||
                    (contact.getDisplayName() != null &&
                            contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(query))
                    ) {
                contact.setSearchedtext(query);
                return contact;
            }
        }
        return null;
    }

    /**
     * Despite its name, this bolds every non-overlapping occurrence of searchTxt in description in
     * black HTML. Text with no occurrence is returned unchanged, and an empty description gives
     * "". For example, "+1 555 0100" with search "55" becomes "+1 <b><font
     * color='#000000'>55</font></b>5 0100". The search runs against the spaced text, so "1555",
     * which filter matched on the stripped number, is not found here and the number shows
     * unhighlighted.
     */
    public String wrapVowelsInColor(String description, String searchTxt) {
        if (searchTxt == null) searchTxt = "";
        if (description == null) description = "";
        char[] nameCharArray = description.toCharArray();
        StringBuilder reformattedName = new StringBuilder(nameCharArray.length);
        if (description.length() > 0) {
            if (searchTxt.toLowerCase().length() > 0) {
                if (description.toLowerCase().indexOf(searchTxt.toLowerCase()) != -1) {
                    String vowelColor = wrapInColor("#000000", searchTxt);
                    if (vowelColor != null) {
                        description = description.replace(searchTxt.toLowerCase(), vowelColor.toLowerCase());
                        reformattedName.append(description);
                    }
                } else
                    reformattedName.append(description);
            } else
                reformattedName.append(description);
        }

        return reformattedName.toString();
    }

    /**
     * Wraps value in bold font tags, with the given color filled in by String.format; value is
     * inserted as is, without escaping.
     */
    public String wrapInColor(String color, String value) {
        String colorOpenTag = "<b><font color='%s'>";
        String colorCloseTag = "</font></b>";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format(colorOpenTag, color));
        stringBuilder.append(value);
        stringBuilder.append(colorCloseTag);
        return stringBuilder.toString();
    }
}
