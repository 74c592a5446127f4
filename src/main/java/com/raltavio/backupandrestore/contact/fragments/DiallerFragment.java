/*
 * Dial pad screen: twelve pad views type into a field that does not open the system keyboard, and
 * each text change searches the cached contacts and shows the first match. The typed number is
 * kept both in the field and in numberStr. Pad and backspace clicks edit numberStr at the field's
 * cursor or selection and then write it back to the field. Paste, cut and view-state restore copy
 * the field's text back into numberStr, so the two stay equal. That equality matters because
 * cursor indices read from the field are applied to numberStr. Contacts are loaded once from the
 * JSON cached in PreferenceManager.
 */
package com.raltavio.backupandrestore.contact.fragments;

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
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.customViews.GoEditText;
import com.raltavio.backupandrestore.contact.customViews.GoEditTextListener;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.PlaySound;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DiallerFragment extends Fragment {

    /**
     * Indexed by key: 0 to 9 are the digits, 10 is '*' and 11 is '#'. The click handler relies on
     * this mapping.
     */
    private RelativeLayout[] numPads = new RelativeLayout[12];
    private GoEditText edtNumber;
    private String numberStr="";
    private RelativeLayout searchDataLayout;
    private TextView txtSearchedName,txtSearchedNumber;
    private ImageView imgBackSpace,imgCall;
    private PlaySound playSound;
    private ArrayList<Contact> contactsList;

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
        // Inflate the layout for this fragment

        View view= inflater.inflate(R.layout.fragment_dialler, container, false);
        playSound =new PlaySound(getContext());
        initView(view);
        initContacts();
        return view;
    }


    /**
     * Wires the pad, the field, the call and backspace buttons, and the match row.
     */
    private void initView(View view)
    {

        for(int i=0; i<numPads.length; i++)
        {
            // Pad views are found by the resource names num_0 to num_11. Each one must exist in
            // the layout, otherwise setting its click listener fails on a null view.
            int resID = getResources().getIdentifier("num_" + i, "id", getContext().getPackageName());
            numPads[i] = (RelativeLayout) view.findViewById(resID);
            numPads[i].setOnClickListener(numPadClickListener);
        }

        searchDataLayout=(RelativeLayout)view.findViewById(R.id.searchDataLayout);
        txtSearchedName=(TextView)view.findViewById(R.id.txtSearchedName);
        txtSearchedNumber=(TextView)view.findViewById(R.id.txtSearchedNumber);
         imgBackSpace=(ImageView)view.findViewById(R.id.icnBack);
         imgCall=(ImageView)view.findViewById(R.id.icnCall);

        searchDataLayout.setVisibility(View.GONE);

        edtNumber = (GoEditText) view.findViewById(R.id.edtNumber);
        edtNumber.addTextChangedListener(numberEditListener);
        // From API 21 the field gets focus without opening the system keyboard, so input comes
        // only from the pad. Older versions only make the text selectable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            edtNumber.setShowSoftInputOnFocus(false);
        }
        else
        {

            edtNumber.setTextIsSelectable(true);
        }

        imgBackSpace.setOnClickListener(editBackSpaceListener);

        // Paste and cut change the field without going through the pad, so numberStr is copied
        // back from the field to keep the two equal.
        edtNumber.addListener(new GoEditTextListener() {
            @Override
            public void onPaste() {
                numberStr=edtNumber.getText().toString();
            }

            @Override
            public void onCut() {
                numberStr=edtNumber.getText().toString();
            }
        });

        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>>> on click call::::"+numberStr+"::"+edtNumber.getText().toString());
                // A call is attempted only when the number has non-blank content. Any exception
                // from makeCall is printed, not thrown.
                if(numberStr.trim().length()>0)
                {
                    if (numberStr != null || !numberStr.equals("") || numberStr.length() > 0)
                    {
                        try
                        {
                            CommonUtils.makeCall(getActivity(), numberStr);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        // A long press clears everything. Returning false leaves the long press unconsumed, so the
        // normal backspace click may also fire; on the now-empty field it only hides the match
        // row.
        imgBackSpace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                edtNumber.setText("");
                numberStr = "";
                searchDataLayout.setVisibility(View.GONE);
                return false;
            }
        });

        txtSearchedNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getText().toString() drops the bold styling, so only the plain number characters
                // are copied into the field, and the cursor moves to its end.
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr=txtSearchedNumber.getText().toString();
                edtNumber.setSelection(numberStr.length());
            }
        });

        txtSearchedName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtNumber.setText(txtSearchedNumber.getText().toString());
                numberStr=txtSearchedNumber.getText().toString();
                edtNumber.setSelection(numberStr.length());
            }
        });

        if(edtNumber.getText().toString().trim().length()==0){
            searchDataLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Same cache parsing as in the contacts screen, without adding favourites. On a
     * JsonSyntaxException contactsList keeps its previous value, which is null on the first load.
     */
    private void initContacts() {

        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;");
                contactsList = new Gson().fromJson(PreferenceManager.getContactList(), listType);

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


    TextWatcher numberEditListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The text length is checked as well as the match because filter("") matches the first
            // contact that has any number or name (every string contains ""), and an empty field
            // must hide the row.
            Contact matchedContact = filter(s.toString().trim());
            if(matchedContact!=null && s.toString().trim().length()>0)
            {
                 txtSearchedName.setText(""+matchedContact.getDisplayName());
                 // The number and the searched text are both lowercased before highlighting, so
                 // the case of the search matches the text it is replaced in.
                 txtSearchedNumber.setText(Html.fromHtml(wrapSearchedTextInColor(matchedContact.getFormattedNumber() == null ? null : matchedContact.getFormattedNumber().toLowerCase(), matchedContact.getSearchedtext().toLowerCase())));
                searchDataLayout.setVisibility(View.VISIBLE);
            }else
            {
                searchDataLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    View.OnClickListener numPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The edit is built on numberStr using the field's cursor positions, so it is only
            // correct while the two hold the same text.
            StringBuilder number=new StringBuilder(numberStr);
            for (int i = 0; i < numPads.length; i++) {

                if (numPads[i] == v) {

                    try {
                        // Digit keys play the sound for their own index, while '*' and '#' both
                        // play sound 1.
                        if(i<10)
                        {
                            playSound.playSound(i);
                        }
                        else
                        {
                            playSound.playSound(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(edtNumber.getText().toString().length()==0)
                    { //no content case
                        if (i == 10) {
                            number.append("*");
                        }  else if (i == 11) {
                            number.append("#");
                        } else {
                            number.append(""+i);
                        }
                        numberStr=number.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(edtNumber.getText().length());
                    }else if(edtNumber.getSelectionStart()==edtNumber.getSelectionEnd())
                    { //no selection case
                        // Inserts at the cursor and moves it one place right. For example, "123"
                        // with the cursor at 1 and key 5 pressed becomes "1523" with the cursor at
                        // 2.
                        int currentCursor=edtNumber.getSelectionEnd();
                        if (i == 10) {
                            number.insert(currentCursor , "*");
                        } else if (i == 11) {
                            number.insert(currentCursor , "#");
                        } else {
                            number.insert(currentCursor , ""+i);
                        }
                        numberStr=number.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(currentCursor+1);

                    } else
                    { //selection case
                        // Min and max handle selections made right-to-left. For example, "12345"
                        // with 1 to 3 selected and key 9 pressed becomes "1945" with the cursor at
                        // 2.
                        int selectionStart=Math.min(edtNumber.getSelectionStart(), edtNumber.getSelectionEnd());
                        int selectionEnd=Math.max(edtNumber.getSelectionStart(), edtNumber.getSelectionEnd());

                        int currentCursor=selectionStart;
                        if (i == 10) {
                            number.replace(selectionStart , selectionEnd , "*");
                        } else if (i == 11) {
                            number.replace(selectionStart , selectionEnd , "#");
                        } else {
                            number.replace(selectionStart , selectionEnd  , ""+i);
                        }
                        numberStr=number.toString();
                        edtNumber.setText(numberStr);
                        edtNumber.setSelection(currentCursor+1);

                    }
                    break;
                }
            }

        }
    };

    View.OnClickListener editBackSpaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Deletes the character before the cursor, or the whole selection, using the same
            // numberStr and field indices as the pad handler.
            StringBuilder number=new StringBuilder(numberStr);
            if(edtNumber.getText().toString().length()==0)
            { //no content case
                searchDataLayout.setVisibility(View.GONE);
                return;
            }else if(edtNumber.getSelectionStart()==edtNumber.getSelectionEnd())
            { //no selection case
                int currentCursor=edtNumber.getSelectionEnd();
                System.out.println(">>> cursor pos::::"+currentCursor);
                // At cursor 0 there is nothing before the cursor, so nothing is deleted. For
                // example, "1523" with the cursor at 2 becomes "123" with the cursor at 1.
                if (currentCursor != 0) {
                    int newCursorPos=currentCursor-1;
                    number.replace(currentCursor-1,currentCursor, "");
                    numberStr=number.toString();
                    edtNumber.setText(numberStr);
                    edtNumber.setSelection(newCursorPos);
                }
            } else
            { //selection case
                int selectionStart=Math.min(edtNumber.getSelectionStart(), edtNumber.getSelectionEnd());
                int selectionEnd=Math.max(edtNumber.getSelectionStart(), edtNumber.getSelectionEnd());

                number.replace(selectionStart,selectionEnd, "");
                numberStr=number.toString();
                edtNumber.setText(numberStr);
                // After deleting a selection, the cursor sits where the selection started.
                edtNumber.setSelection(selectionStart);

            }
            if(numberStr.length()==0)
            {
                searchDataLayout.setVisibility(View.GONE);
            }

        }

    };

    /**
     * Returns the first contact in list order whose number (with spaces removed) or name contains
     * the text, ignoring case under the default locale. For example, "23" matches the number "12
     * 34" because it is compared as "1234". The search text is stored on the matched Contact
     * object for the highlight step. Spaces are removed from the number only, not from the name.
     */
    public Contact filter(String text)
    {
        if (text == null ) {
            return null;
        }

        String searchedText = text.toLowerCase(Locale.getDefault());
        for (Contact contact : contactsList) {
            if ((contact.getFormattedNumber()!=null && contact.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(searchedText)) || (contact.getDisplayName()!=null && contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(searchedText))) {
                contact.setSearchedtext(searchedText);
                return contact;
            }
        }
        return null;
    }


    /**
     * Returns an empty string for empty or null text. If the search is empty or not found, the
     * text is returned unchanged. Otherwise every occurrence of the search is replaced with bold
     * black font markup, so "1234" with "23" becomes 1<b><font color='#000000'>23</font></b>4.
     */
    public String wrapSearchedTextInColor(String textOriginal,String searchedText) {

        if(searchedText==null)
            searchedText="";
         if(textOriginal==null)
            textOriginal="";

        char[] array = textOriginal.toCharArray();
        StringBuilder mBuilder = new StringBuilder(array.length);

        if(textOriginal.length()>0)
        {

            if(searchedText.toLowerCase().length()>0)
            {
                if(textOriginal.toLowerCase().indexOf(searchedText.toLowerCase())!=-1)
                {
                    String colorWrappedSearchedText=wrapInColor("#000000",searchedText);
                    if(colorWrappedSearchedText!=null)
                    {
                        String updatedName=textOriginal.replace(searchedText.toLowerCase(),colorWrappedSearchedText.toLowerCase());
                        mBuilder.append(updatedName);
                    }
                } else
                {
                    mBuilder.append(textOriginal);
                }
            }else
            {
                mBuilder.append(textOriginal);
            }

        }

        return mBuilder.toString();
    }


    public String wrapInColor(String mColor, String mString) {
        // The color and the text are inserted as given, without escaping, into HTML that
        // Html.fromHtml renders.
        return String.format("<b><font color='%s'>%s</font></b>", mColor, mString);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The framework restores the field's text after recreation, so numberStr is copied from it
        // to keep pad and backspace edits aligned with what is shown.
        numberStr = edtNumber.getText().toString();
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
