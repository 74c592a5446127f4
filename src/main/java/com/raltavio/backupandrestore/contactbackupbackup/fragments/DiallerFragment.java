/*
 * A dial pad screen that edits a number string from twelve keypad buttons, a backspace key, and
 * paste or cut, and shows the first saved contact matching what was typed. numberStr holds the
 * text being edited. Each key or backspace builds a new string from it at the cursor or selection
 * and writes it back into edtNumber. That field's TextWatcher then runs filter and refreshes the
 * match row. Contacts come from the stored JSON list, decoded in onCreateView after initView, and
 * the call button passes numberStr to CommonUtils.makeCall.
 */
package com.raltavio.backupandrestore.contactbackupbackup.fragments;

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
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.customViews.GoEditText;
import com.raltavio.backupandrestore.contactbackupbackup.customViews.GoEditTextListener;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PlaySound;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DiallerFragment extends Fragment {

    private PlaySound playSound;
    /**
     * Filled by initContacts; filter walks it in stored order.
     */
    private ArrayList<Contact> contactsList;


    private RelativeLayout searchDataLayout;
    private TextView txtSearchedName, txtSearchedNumber;
    /*ui*/
    private RelativeLayout[] numPads = new RelativeLayout[12];
    private GoEditText edtNumber;
    private ImageView imgBackSpace;
    private ImageView imgCall;
    /**
     * Edit buffer for the keypad and backspace handlers, which build from this string rather than
     * from edtNumber. Paste, cut and taps on the match row therefore copy the field text back here
     * to keep the two equal.
     */
    private String numberStr = "";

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

        // Buttons are found by resource name: indexes 0 to 9 are ids num_0 to num_9 for the
        // digits, 10 is the star key and 11 the hash key, matching the branches in
        // numPadClickListener.
        for (int i = 0; i < numPads.length; i++) {
            String numPadID = "num_" + i;
            int resID = getResources().getIdentifier(numPadID, "id", getContext().getPackageName());
            numPads[i] = (RelativeLayout) view.findViewById(resID);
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
        // On API 21 and later the field keeps focus without opening the soft keyboard, so the
        // keypad stays the input; older versions fall back to making the text selectable.
        if (Build.VERSION.SDK_INT >= 21) {
            edtNumber.setShowSoftInputOnFocus(false);
        } else {
            edtNumber.setTextIsSelectable(true);
        }

        imgBackSpace.setOnClickListener(editBackSpaceListener);
        // Paste and cut change the field without going through the keypad handlers, so these hooks
        // copy the new text into numberStr.
        edtNumber.addListener(new GoEditTextListener() {
            @Override
            public void onPaste() {
                /*save changed text*/
                numberStr = edtNumber.getText().toString();
            }

            @Override
            public void onCut() {
                numberStr = edtNumber.getText().toString();
            }
        });

        /*On call button click listener*/
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println(">>>> on click call::::" + numberStr + "::" + edtNumber.getText().toString());

                // Only the trimmed-length test decides, because once it passes the grouped checks
                // are already true. A number made only of spaces is not dialled, and a failing
                // call is printed and ignored.
                if (numberStr.trim().length() > 0 &&
                        ((numberStr != null ||
                                !numberStr.equals("") ||
                                numberStr.length() > 0))) {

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
            public boolean onLongClick(View v) {
                // A long press clears the field and the buffer together; returning false leaves
                // the long press unconsumed.
                edtNumber.setText("");
                numberStr = "";
                searchDataLayout.setVisibility(View.GONE);
                return false;
            }
        });


        txtSearchedNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the shown number into the field as plain text; setText fires the
                // TextWatcher, which runs the search again.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });

        txtSearchedName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name also fills in the matched number, not the name.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });


        // The match row starts hidden while the field is empty.
        if (edtNumber.getText().toString().trim().length() == 0) {
            searchDataLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Decodes the stored JSON list. An empty stored string or a null decode result gives an empty
     * list, while a parse error is printed and leaves contactsList unset.
     */
    private void initContacts() {
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {

            /*initialize contact list which has been already loaded saved in shared preference*/

            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;");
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
     * Returns the first contact, in list order, whose number with spaces removed or whose name
     * contains the lower-cased input, and records the input on it as the searched text. For a
     * stored number "98 76 54", the input "8765" matches through "987654". Null input returns
     * null, and an empty string matches the first contact that has a number or a name.
     */
    public Contact filter(String numberStr) {

        if (numberStr == null) return null;

        // Only the input and the compared fields are lower-cased; spaces are stripped from the
        // number but not from the name or the input.
        numberStr = numberStr.toLowerCase(Locale.getDefault());
        for (Contact contact : contactsList) {
            if ((contact.getFormattedNumber() != null &&
                    contact.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(numberStr))
                    ||
                    (contact.getDisplayName() != null &&
                            contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(numberStr))) {
                contact.setSearchedtext(numberStr);
                return contact;
            }
        }
        return null;
    }

    /*highlights the searched text inside the formatted number*/
    public String wrapVowelsInColor(String formattedNumber, String searchedtext) {
        // Null texts count as empty. An empty number gives an empty result, and an empty search
        // text returns the number unchanged.
        if (searchedtext == null) {
            searchedtext = "";
        }
        if (formattedNumber == null) {
            formattedNumber = "";
        }
        int length = formattedNumber.toCharArray().length;
        StringBuilder result = new StringBuilder(length);
        if (formattedNumber.length() > 0) {
            if (searchedtext.toLowerCase().length() > 0) {
                // Example: number "987654" with search "876" becomes 9, then 876 inside the bold
                // black font tag, then 54. The presence test ignores case, but the replace below
                // matches the lower-cased search text literally, so the caller passes both texts
                // lower-cased.
                if (formattedNumber.toLowerCase().indexOf(searchedtext.toLowerCase()) != -1) {
                    String color = wrapInColor("#000000", searchedtext);
                    if (color != null) {
                        // Every occurrence is replaced, and the tag markup is lower-cased along
                        // with the text.
                        result.append(formattedNumber.replace(searchedtext.toLowerCase(), color.toLowerCase()));
                    }

                } else {
                    result.append(formattedNumber);
                }
            } else {
                result.append(formattedNumber);
            }
        }
        return result.toString();
    }

    /**
     * Builds a bold font tag in the given color around the value, for Html.fromHtml to render.
     */
    public String wrapInColor(String color, String value) {
        return String.format("<b><font color='%s'>%s</font></b>", color, value);
    }

    /*on press on other character listeners*/
    View.OnClickListener numPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With a plain cursor, buffer "123" with the cursor at 1 and key 5 gives "1523" with
            // the cursor at 2. With a selection from 1 to 3 in "12345", key 9 replaces "23",
            // giving "1945" with the cursor at 2.
            StringBuilder inputStr = new StringBuilder(numberStr);
            for (int i = 0; i < numPads.length; i++) {
                if (numPads[i] == view) {
                    try {
                        // Digit keys play the tone for their own index, and star and hash both
                        // play tone 1. A failing sound is printed, and the key is still entered.
                        if (i < 10) {
                            playSound.playSound(i);
                        } else {
                            playSound.playSound(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When text is empty
                    if (edtNumber.getText().toString().length() == 0) {

                        // With an empty field, the character is appended and the cursor moves to
                        // the end.
                        if (i == 10) {
                            inputStr.append("*");
                        } else if (i == 11) {
                            inputStr.append("#");
                        } else {
                            inputStr.append(i + "");
                        }
                        numberStr = inputStr.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(edtNumber.getText().length());

                    } else {
                        // Equal start and end mean a plain cursor, so the character goes in at
                        // that index.
                        if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {

                            int indexAt = edtNumber.getSelectionEnd();
                            if (i == 10) {
                                inputStr.insert(indexAt, "*");
                            } else if (i == 11) {
                                inputStr.insert(indexAt, "#");
                            } else {
                                inputStr.insert(indexAt, i + "");
                            }


                            numberStr = inputStr.toString();
                            edtNumber.setText(numberStr);
                            edtNumber.setSelection(indexAt + 1);
                        }
                        /*not same selected cursor start and cursor end index*/
                        else {
                            // The ends of a selection can come in either order, so min and max
                            // give the range to replace.
                            int indexAtStart = Math.min(edtNumber.getSelectionStart(), edtNumber.getSelectionEnd());
                            int indexAtEnd = Math.max(edtNumber.getSelectionStart(), edtNumber.getSelectionEnd());

                            if (i == 10) {
                                inputStr.replace(indexAtStart, indexAtEnd, "*");
                            } else if (i == 11) {
                                inputStr.replace(indexAtStart, indexAtEnd, "#");
                            } else {
                                inputStr.replace(indexAtStart, indexAtEnd, i + "");
                            }


                            numberStr = inputStr.toString();
                            edtNumber.setText(numberStr);
                            edtNumber.setSelection(indexAtStart + 1);

                        }
                    }
                    // The pressed view has been found, so no further buttons are compared.
                    break;
                }
            }
        }
    };
    /*on click back listener*/
    View.OnClickListener editBackSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In "1234" with the cursor at 3, backspace gives "124" with the cursor at 2. A
            // selection is deleted as a whole, and the cursor is left at its start.
            StringBuilder inputStr = new StringBuilder(numberStr);

            /*if txt number is empty*/
            if (edtNumber.getText().toString().length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
                return;
            }

            /*if cursor point is same position on edt*/
            if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                /*find position*/
                int indexAt = edtNumber.getSelectionEnd();
                System.out.println(">>> cursor pos::::" + indexAt);
                // A cursor at 0 has nothing before it, so the text is left unchanged.
                if (indexAt != 0) {
                    inputStr.replace(indexAt - 1, indexAt, "");
                    numberStr = inputStr.toString();
                    edtNumber.setText(numberStr);
                    edtNumber.setSelection(indexAt - 1);
                }
            }

            /*cursor pos is not same*/
            else {

                int indexAtStart = Math.min(edtNumber.getSelectionStart(), edtNumber.getSelectionEnd());
                int indexAtEnd = Math.max(edtNumber.getSelectionStart(), edtNumber.getSelectionEnd());
                inputStr.replace(indexAtStart, indexAtEnd, "");

                numberStr = inputStr.toString();
                edtNumber.setText(numberStr);
                edtNumber.setSelection(indexAtStart);
            }
            // Hides the match row once the buffer is empty; otherwise the TextWatcher has already
            // refreshed the row from setText.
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

    TextWatcher numberEditListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every text change, including those made by setText in the handlers, and
            // searches the trimmed text.
            Contact searchedContact = filter(charSequence.toString().trim());
            // The length check keeps the row hidden for blank input, which filter would match
            // against the first contact with a number or name.
            if (searchedContact != null && charSequence.toString().trim().length() > 0) {
                txtSearchedName.setText(searchedContact.getDisplayName() + "");


                // A contact matched only by name may have a null number, which shows as empty.
                txtSearchedNumber.setText(Html.fromHtml(wrapVowelsInColor(searchedContact.getFormattedNumber() != null
                                ? searchedContact.getFormattedNumber().toLowerCase() : null,
                        searchedContact.getSearchedtext().toLowerCase())));

                // Shown only while a contact matches non-blank input.
                searchDataLayout.setVisibility(View.VISIBLE);
            } else {
                searchDataLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


}
