/*
 * Provides a dial pad that edits a number in a GoEditText without the soft keyboard and previews
 * the first stored contact matching the typed text. numberStr mirrors the field's text. The pad,
 * backspace, paste/cut callbacks and preview taps each rewrite it, and pad and backspace edits are
 * built from numberStr and then written back to the field, so the two must stay equal. Every text
 * change runs filter over the list parsed in initContacts and shows the match, with the typed part
 * wrapped in bold markup through wrapVowelsInColor and rendered by Html.fromHtml. The call icon
 * dials numberStr through CommonUtils.
 */
package com.raltavio.backupandrestore.backupcontacts.fragments;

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
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.customViews.GoEditText;
import com.raltavio.backupandrestore.backupcontacts.customViews.GoEditTextListener;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.utils.CommonUtils;
import com.raltavio.backupandrestore.backupcontacts.utils.PlaySound;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DiallerFragment extends Fragment {

    /**
     * Index 0–9 is a digit, 10 is '*' and 11 is '#'. The click handler relies on this mapping.
     */
    private RelativeLayout[] numPads = new RelativeLayout[12];
    private PlaySound playSound;
    private GoEditText edtNumber;
    private RelativeLayout searchDataLayout;
    private TextView txtSearchedName;
    private TextView txtSearchedNumber;
    private ImageView imgBackSpace;
    private ImageView imgCall;
    private ArrayList<Contact> contactsList;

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
            // Ids are resolved by name at runtime, so the layout must define num_0 through num_11.
            // A missing one makes findViewById return null and the listener call fail.
            int buttonId = getResources().getIdentifier("num_" + i, "id", getContext().getPackageName());
            numPads[i] = (RelativeLayout) view.findViewById(buttonId);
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

        // Stops the soft keyboard from opening on API 21 and up while keeping the cursor. Older
        // versions make the text selectable instead, so the cursor and selection the pad handlers
        // read still work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edtNumber.setShowSoftInputOnFocus(false);
        } else {
            edtNumber.setTextIsSelectable(true);
        }

        imgBackSpace.setOnClickListener(editBackSpaceListener);
        // Paste and cut change the field without going through the pad, so numberStr is resynced
        // from the field's text.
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
                // Dials only when numberStr has some non-blank text.
                if (numberStr.trim().length() > 0 && !(numberStr == null || numberStr.equals("")))
                    try {
                        if (numberStr.length() > 0) {
                            CommonUtils.makeCall(getActivity(), numberStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        // Long press clears both the field and numberStr. Returning false leaves the press
        // unconsumed, so the backspace click also runs on release and, with the field empty, only
        // hides the preview.
        imgBackSpace.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                edtNumber.setText("");
                numberStr = "";
                searchDataLayout.setVisibility(View.GONE);
                return false;
            }
        });

        txtSearchedNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getText().toString() on the Spanned from Html.fromHtml gives the plain digits
                // without the bold markup.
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

    private String numberStr = "";

    /**
     * Fires on every change, including the programmatic setText calls from the pad handlers.
     */
    TextWatcher numberEditListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Contact contact = filter(s.toString().trim());
            // The length check is needed because an empty query is contained in any non-null
            // number, so filter("") returns the first contact with a number.
            if (contact != null && s.toString().trim().length() > 0) {
                txtSearchedName.setText("" + contact.getDisplayName());
                // Both strings are lowercased before highlighting. When the match came from the
                // name, the query is not in the number, so the number is shown without
                // highlighting.
                txtSearchedNumber.setText(Html.fromHtml(wrapVowelsInColor(
                        contact.getFormattedNumber() == null ? null : contact.getFormattedNumber().toLowerCase(),
                        contact.getSearchedtext().toLowerCase())));
                searchDataLayout.setVisibility(View.VISIBLE);
            } else {
                searchDataLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Finds the pressed pad by identity and plays tone i for digits and tone 1 for '*' and '#'. It
     * then appends to an empty field, inserts at a caret, or replaces a selection.
     */
    View.OnClickListener numPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder sb = new StringBuilder(numberStr);

            for (int i = 0; i < numPads.length; i++) {
                if (numPads[i] == v) {
                    try {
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
                        } else
                            sb.append("" + i);
                        numberStr = sb.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(edtNumber.getText().length());
                    } else {

                        // With a caret, the character is inserted there and the caret moves one
                        // right. For example, "123" with the caret at 1 plus key 9 gives "1923"
                        // with the caret at 2.
                        if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                            int cursorPos = edtNumber.getSelectionEnd();

                            if (i == 10) {
                                sb.insert(cursorPos, "*");
                            } else if (i == 11) {
                                sb.insert(cursorPos, "#");
                            } else
                                sb.insert(cursorPos, "" + i);
                            numberStr = sb.toString();
                            edtNumber.setText(numberStr);
                            edtNumber.setSelection(cursorPos + 1);

                        } else {
                            // A selection is replaced by the single key character and the caret
                            // goes just after it. For example, "12345" with 1..3 selected plus '#'
                            // gives "1#45" with the caret at 2.
                            int cursorStartPos = edtNumber.getSelectionStart();
                            int cursorEndPos = edtNumber.getSelectionEnd();

                            if (i == 10) {
                                sb.replace(cursorStartPos, cursorEndPos, "*");
                            } else if (i == 11) {
                                sb.replace(cursorStartPos, cursorEndPos, "#");
                            } else
                                sb.replace(cursorStartPos, cursorEndPos, "" + i);
                            numberStr = sb.toString();
                            edtNumber.setText(numberStr);
                            edtNumber.setSelection(cursorStartPos + 1);

                        }


                    }
                    break;

                }
            }
        }
    };
    /**
     * Deletes the character before a caret or the whole selection, editing numberStr and writing
     * it back to the field.
     */
    View.OnClickListener editBackSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder sb = new StringBuilder(numberStr);

            if (edtNumber.getText().toString().length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
            } else {
                if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                    int cursorPos = edtNumber.getSelectionEnd();

                    System.out.println(">>> cursor pos::::" + cursorPos);

                    // A caret at position 0 has nothing before it, so nothing changes. Otherwise
                    // "1234" with the caret at 2 becomes "134" with the caret at 1.
                    if (cursorPos != 0) {
                        sb.replace(cursorPos - 1, cursorPos, "");
                        numberStr = sb.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(cursorPos - 1);
                    }
                } else {

                    int cursorStartPos = edtNumber.getSelectionStart();
                    int cursorEndPos = edtNumber.getSelectionEnd();
                    sb.replace(cursorStartPos, cursorEndPos, "");
                    numberStr = sb.toString();
                    edtNumber.setText(numberStr);
                    edtNumber.setSelection(cursorStartPos);
                }
            }

            if (numberStr.length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
            }
        }

    };


    /**
     * Parses the stored JSON contact list for filter. An empty stored string or a JSON null gives
     * an empty list.
     */
    private void initContacts() {

        TypeToken<ArrayList<Contact>> token = new TypeToken<ArrayList<Contact>>() {
        };
        Type type = token.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                contactsList = new Gson().fromJson(PreferenceManager.getContactList(), type);
            } else {
                contactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (contactsList == null) {
                contactsList = new ArrayList<>();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first contact whose number (lowercased, spaces removed) or name (lowercased)
     * contains the lowercased query. It records the query on that contact for highlighting. Spaces
     * are removed only from the number, so "+1 555 0100" is compared as "+15550100" and matches
     * "5550".
     */
    public Contact filter(String searchString) {
        if (searchString == null || searchString == null) return null;
        String searchText = searchString.toLowerCase(Locale.getDefault());
        for (Contact contact : contactsList) {
            if ((contact.getFormattedNumber() != null && contact.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(searchText)) ||
                    (contact.getDisplayName() != null && contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(searchText))) {
                contact.setSearchedtext(searchText);
                return contact;
            }
        }
        return null;
    }


    /**
     * Wraps every occurrence of the lowercased word in `in` with bold, black font markup and
     * returns `in` unchanged when the word is absent. For example, in "12312" with the word "12",
     * both "12"s become <b><font color='#000000'>12</font></b>. An empty or null `in` gives "".
     */
    public String wrapVowelsInColor(String in, String searchedWord) {
        if (searchedWord == null) searchedWord = "";
        if (in == null) in = "";

        int totalLength = in.toCharArray().length;
        StringBuilder builder = new StringBuilder(totalLength);
        if (in.length() > 0) {
            if (searchedWord.toLowerCase().length() > 0) {
                if (in.toLowerCase().indexOf(searchedWord.toLowerCase()) != -1) {

                    String str = wrapInColor("#000000", searchedWord);
                    if (str != null)
                        builder.append(in.replace(searchedWord.toLowerCase(), str.toLowerCase()));
                } else {
                    builder.append(in);
                }
            } else {
                builder.append(in);
            }
        }
        return builder.toString();
    }


    /**
     * The text is inserted into the markup as is, without escaping.
     */
    public String wrapInColor(String color, String ch) {
        return String.format("<b><font color='%s'>%s</font></b>", color, ch);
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
