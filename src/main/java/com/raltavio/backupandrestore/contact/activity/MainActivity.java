package com.raltavio.backupandrestore.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.fragments.BackupContactsFragment;
import com.raltavio.backupandrestore.contact.fragments.ContactsFragment;
import com.raltavio.backupandrestore.contact.fragments.DiallerFragment;
import com.raltavio.backupandrestore.contact.fragments.RecentFragment;
import com.raltavio.backupandrestore.contact.utils.ContactUploadService;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

/**
 * The home screen: a toolbar with the search, block list and re-scan menu, and four tabbed pages
 * (contacts, dial pad, recents, backup).
 */
public class MainActivity extends AppCompatActivity {

    public interface BackPressedListener {
        void onBackPressed();
    }

    private static final String[] PAGE_TITLES = {"Contacts", "Dial", "Recents", "Backup"};
    private static final int BACKUP_PAGE = 3;

    private static BackPressedListener backPressedListener;
    private ViewPager viewPager;

    /**
     * Set by BackupContactsFragment, which then gets Back while its page is shown.
     */
    public static void setOnBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first contact read, started the same way as StartUpActivity starts it, for when home
        // opens with no cached list and no read under way. running is set first: the service only
        // works while it is true, and ContactsFragment then waits for the contacts it reads.
        if (PreferenceManager.getContactList().equals("") && !ContactUploadService.running) {
            ContactUploadService.running = true;
            Intent msgIntent = new Intent("android.intent.action.SYNC", null, this, ContactUploadService.class);
            msgIntent.putExtra("contactId", "100");
            startService(msgIntent);
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.action_rescan:
                // ContactSyncActivity opens a new home when it has read the contacts, so this one
                // is closed rather than left under it.
                startActivity(new Intent(this, ContactSyncActivity.class));
                finish();
                return true;
            case R.id.action_block_list:
                startActivity(new Intent(this, BlockListActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the backup page Back goes to BackupContactsFragment. Elsewhere it offers the rating
     * prompt, whose cancel closes the app; ratingDialogRandom(1) always draws 0, so the prompt
     * shows unless the app is already rated, and then Back leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == BACKUP_PAGE && backPressedListener != null) {
            backPressedListener.onBackPressed();
        } else if (PreferenceManager.isRated()) {
            super.onBackPressed();
        } else {
            LoadAds.getInstance(this).ratingDialogRandom(1);
        }
    }

    private static class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ContactsFragment();
                case 1:
                    return new DiallerFragment();
                case 2:
                    return new RecentFragment();
                default:
                    return new BackupContactsFragment();
            }
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGE_TITLES[position];
        }
    }
}
