/*
 * Implements a dial pad with live contact search. Each of the twelve pad views edits a shadow
 * string, numberStr, at the cursor or selection, then writes it back to the edit field; numberStr
 * and the field text must stay equal, so every handler that changes one sets the other, and paste
 * or cut rereads the field. Each text change runs filter over a contact list parsed once from
 * PreferenceManager JSON, and shows the first hit with the typed text highlighted. Tapping the
 * result copies its number into the field, and the call button passes numberStr to
 * CommonUtils.makeCall.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.fragments;

import android.content.Context;
import android.content.res.Resources;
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
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.customViews.GoEditText;
import com.raltavio.backupandrestore.contactsbackuprestore.customViews.GoEditTextListener;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PlaySound;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DiallerFragment extends Fragment {

    private GoEditText edtNumber;
    private ImageView imgBackSpace,imgCall;
    private RelativeLayout searchDataLayout;
    private PlaySound playSound;
    /**
     * Index 0 to 9 are the digits, 10 is '*' and 11 is '#', matching the resource ids num_0 to
     * num_11 looked up in initView.
     */
    private RelativeLayout []numPads = new RelativeLayout[12];
    /**
     * The source every edit builds from; it is read instead of the field text when inserting,
     * deleting and calling.
     */
    private String numberStr = "";
    private ArrayList<Contact> contactsList;
    private TextView txtSearchedNumber,txtSearchedName;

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

        View root =  inflater.inflate(R.layout.fragment_dialler, container, false);
        playSound = new PlaySound(getContext());
        initView(root);
        initContacts();
        return root;
    }

    private void initView(View view) {

        for(int i = 0 ; i < numPads.length ; i ++)
        {
            Resources res = getResources();
            String mDrawableName = "num_"+i;
            // Ids are resolved by name at runtime; a layout without a matching num_i gives id 0,
            // findViewById returns null and the next line throws.
            int resID = res.getIdentifier(mDrawableName, "id", getContext().getPackageName());
            numPads[i] = (RelativeLayout) view.findViewById(resID);
            numPads[i].setOnClickListener(numPadClickListener);
        }
        searchDataLayout = (RelativeLayout) view.findViewById(R.id.searchDataLayout);
        txtSearchedName = (TextView)view.findViewById(R.id.txtSearchedName);
        txtSearchedNumber = (TextView)view.findViewById(R.id.txtSearchedNumber);
        imgBackSpace = (ImageView)view.findViewById(R.id.icnBack);
        imgCall = (ImageView)view.findViewById(R.id.icnCall);
        searchDataLayout.setVisibility(View.GONE);
        edtNumber = (GoEditText)view.findViewById(R.id.edtNumber);
        edtNumber.addTextChangedListener(numberEditListener);
        // From API 21 the field keeps its cursor without raising the soft keyboard on focus; older
        // versions instead make the text selectable.
        if (Build.VERSION.SDK_INT >= 21)
            edtNumber.setShowSoftInputOnFocus(false);
        else
            edtNumber.setTextIsSelectable(true);
        
        imgBackSpace.setOnClickListener(editBackSpaceListener);
        // Paste and cut change the field outside the pad handlers, so numberStr is resynced from
        // the field text.
        edtNumber.addListener(new GoEditTextListener() {
            @Override
            public void onPaste() {
                numberStr = edtNumber.getText().toString();
            }

            @Override
            public void onCut() {
                numberStr =   edtNumber.getText().toString();
            }
        });
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>>> on click call::::" + numberStr + "::" + edtNumber.getText().toString());
                // A call is placed only when numberStr holds at least one non-space character;
                // exceptions from makeCall are printed and swallowed.
                if ((numberStr.trim().length() > 0 && (numberStr != null || !numberStr.equals("") || numberStr.length() > 0))) {
                    try {
                        CommonUtils.makeCall(getActivity(),numberStr);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // Returning false leaves the long press unconsumed, so the ordinary click also fires on
        // release; on the now empty field it only hides the result panel.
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
            public void onClick(View v) {
                // toString drops the bold and colour spans added by Html.fromHtml, so the plain
                // number text is copied.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });

        txtSearchedName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name also copies the number, not the name.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr = txtSearchedNumber.getText().toString();
            }
        });
        if(edtNumber.getText().toString().trim().length() == 0)
            searchDataLayout.setVisibility(View.GONE);

    }

    /**
     * Same parsing as the contacts screen but without favourite ordering; the list belongs to this
     * instance and is only read by filter.
     */
    private void initContacts() {
        final Type type = new TypeToken<ArrayList<Contact>>() {}.getType();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                final Gson gson = new Gson();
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
     * The pressed pad is found by identity against numPads. Digits play the tone of their own
     * index; '*' and '#' both play tone 1.
     */
    View.OnClickListener numPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder myNumber = new StringBuilder(numberStr);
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

                    // Three cases: an empty field appends; a collapsed cursor inserts at its
                    // position, so "123" with the cursor at 1 and a 9 pressed gives "1923" with
                    // the cursor at 2; a selection is replaced, so "12345" with 1 to 3 selected
                    // and a 0 pressed gives "1045" with the cursor at 2.
                    if (edtNumber.getText().toString().length() == 0) {
                        if (i == 10) {
                            myNumber.append("*");
                        } else if (i == 11) {
                            myNumber.append("#");
                        } else {
                            myNumber.append("" + i);
                        }
                        numberStr = myNumber.toString();
                        // setText fires numberEditListener, so every key press also refreshes the
                        // search result.
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(edtNumber.getText().length());
                    } else if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                        int selectionPstn = edtNumber.getSelectionEnd();
                        if (i == 10) {
                            myNumber.insert(selectionPstn, "*");
                        } else if (i == 11) {
                            myNumber.insert(selectionPstn, "#");
                        } else {
                            myNumber.insert(selectionPstn, "" + i);
                        }
                        numberStr = myNumber.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(selectionPstn + 1);
                    } else {
                        int start = edtNumber.getSelectionStart();
                        int end = edtNumber.getSelectionEnd();
                        if (i == 10) {
                            myNumber.replace(start, end, "*");
                        } else if (i == 11) {
                            myNumber.replace(start, end, "#");
                        } else {
                            myNumber.replace(start, end, "" + i);
                        }
                        numberStr = myNumber.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(start + 1);
                    }
                    break;
                }
            }
        }
    };

    TextWatcher numberEditListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The search and its highlight both use the trimmed text; an empty string would match
            // almost any contact, hence the length check before showing the panel.
            Contact contact = filter(s.toString().trim());
            if(contact != null && s.toString().trim().length() > 0){
                txtSearchedName.setText(""+contact.getDisplayName());
                txtSearchedNumber.setText(Html.fromHtml(wrapVowelsInColor(contact.getFormattedNumber() == null ? null : contact.getFormattedNumber()
                        .toLowerCase(), contact.getSearchedtext().toLowerCase())));
                searchDataLayout.setVisibility(View.VISIBLE);
            }
            else
                searchDataLayout.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Backspace removes the character before a collapsed cursor and does nothing at position 0, so
     * "1234" with the cursor at 2 becomes "134" with the cursor at 1. A selection is deleted and
     * the cursor moves to its start. An empty field only hides the result panel.
     */
    View.OnClickListener editBackSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder myNumber = new StringBuilder(numberStr);
            if (edtNumber.getText().toString().length() == 0) {
                searchDataLayout.setVisibility(View.GONE);
                return;
            }
            if (edtNumber.getSelectionStart() == edtNumber.getSelectionEnd()) {
                int selectionPos = edtNumber.getSelectionEnd();
                System.out.println(">>> cursor pos::::"+selectionPos);
                int start = selectionPos;
                int end = selectionPos;
                if (start != 0) {
                    myNumber.replace(start - 1, end, "");
                    numberStr = myNumber.toString();
                    edtNumber.setText(numberStr);
                    edtNumber.setSelection(start - 1);
                }
            } else {
                int start = edtNumber.getSelectionStart();
                int end = edtNumber.getSelectionEnd();
                myNumber.replace(start, end, "");
                numberStr = myNumber.toString();
                edtNumber.setText(numberStr);
                edtNumber.setSelection(start);
            }
            if(numberStr.length() == 0){
                searchDataLayout.setVisibility(View.GONE);
            }
        }
    };



    /**
     * Returns the first contact, in list order, whose formatted number with spaces removed or
     * whose display name contains the lowercased text, using the default locale. The matched text
     * is stored on the contact through setSearchedtext for highlighting. Null input returns null,
     * and an empty string matches the first contact with any non-null number or name.
     */
    public Contact filter(String text) {

        if(text == null) return null;
        String nText = text.toLowerCase(Locale.getDefault());

            for (final Contact contact : contactsList) {
                if ((contact.getFormattedNumber() != null && contact.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ","").contains(nText)) || (contact.getDisplayName() != null &&
                        contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(nText))) {
                    contact.setSearchedtext(nText);
                    return contact;
                }
            }

        return null;
    }

    /**
     * Wraps every occurrence of toHighlight inside the lowercased number in a bold black font tag;
     * nulls become empty strings. For "0123 456" and "123" the result is "0<b><font
     * color='#000000'>123</font></b> 456". Because filter matched against the number with spaces
     * removed, a query such as "34" finds "0123 456" there but not here, so that number is shown
     * without highlight.
     */
    public String wrapVowelsInColor(String colours, String toHighlight) {
        if (toHighlight == null) {
            toHighlight = "";
        }
        if (colours == null) {
            colours = "";
        }
        char[] characters = colours.toCharArray();
        final StringBuilder stringBuilder = new StringBuilder(characters.length);
        if (colours.length() > 0) {

            if (toHighlight.toLowerCase().length() > 0) {
                if (colours.toLowerCase().indexOf(toHighlight.toLowerCase()) != -1) {
                    String value = wrapInColor("#000000", toHighlight);
                    if (value != null) {
                        stringBuilder.append(colours.replace(
                                toHighlight.toLowerCase(),
                                value.toLowerCase()));
                    }

                } else {
                    stringBuilder.append(colours);
                }
            } else {
                stringBuilder.append(colours);
            }

        }

        return stringBuilder.toString();
    }

    /**
     * Builds the HTML that Html.fromHtml later renders as bold text in the given colour.
     */
    public String wrapInColor(String color, String thatStr) {
        return String.format("<b><font color='%s'>%s</font></b>", color,
                thatStr);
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
