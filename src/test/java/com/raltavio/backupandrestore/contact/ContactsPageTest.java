package com.raltavio.backupandrestore.contact;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.adapters.ContactsAdapter;
import com.raltavio.backupandrestore.contact.adapters.EmojiContactsAdapter;
import com.raltavio.backupandrestore.contact.models.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The contacts page: favourites first, then A-Z, photo or letter tile, side index, scroller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsPageTest {

    @Test
    public void favouritesComeFirstThenAllByNameWithPhotoOrTileAndASideIndex() {
        MainActivity home = AppStart.home();
        RecyclerView list = home.findViewById(R.id.contactsRecyclerView);
        assertEquals(Arrays.asList("Aarav Sharma", "Priya Patel", "Aarav Sharma", "Ananya Iyer", "Kavya Nair",
                "Priya Patel", "Rohan Mehta", "Suresh Kumar", "Vikram Singh"), Steps.boundTexts(list, R.id.txtName));
        assertEquals(View.VISIBLE, home.<FastScroller>findViewById(R.id.fastscroll).getVisibility());

        // Aarav's row shows his photo (one colour all over); Ananya's a tile with her initials.
        assertTrue(Host.waitFor(() -> Steps.row(list, 0).<ImageView>findViewById(R.id.ivProfile).getDrawable() instanceof BitmapDrawable, 5_000));
        Bitmap photo = bitmap(Steps.row(list, 0).<ImageView>findViewById(R.id.ivProfile).getDrawable());
        assertEquals(photo.getPixel(2, 2), photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        Bitmap tile = bitmap(Steps.row(list, 3).<ImageView>findViewById(R.id.ivProfile).getDrawable());
        assertNotEquals(tile.getPixel(2, 2), tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2));

        // The side index holds the letters A K P R S V; K takes the list to Kavya's row.
        View index = home.findViewById(R.id.index_layout);
        long now = SystemClock.uptimeMillis();
        float k = index.getHeight() / 6f * 1.5f;
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, k, 0));
        Host.settle();
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("Kavya Nair", Steps.boundText(list, first, R.id.txtName));
    }

    @Test
    public void aContactWithAnEmptyNameIsBoundWithoutAHeader() {
        MainActivity home = AppStart.home();
        Contact unnamed = new Contact();
        unnamed.setDisplayName("");
        unnamed.setPhoneNumber("9876500000");
        RecyclerView.Adapter adapter = new EmojiContactsAdapter(home, new ArrayList<>(Arrays.asList(unnamed)));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(home), 0);
        adapter.bindViewHolder(holder, 0);

        assertEquals("9876500000", holder.itemView.<TextView>findViewById(R.id.txtNumber).getText().toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.section_title).getVisibility());
        // The fast scroller's bubble for that row.
        assertEquals("...", new ContactsAdapter(home, new ArrayList<>(Arrays.asList(unnamed))).getSectionTitle(0));
    }

    private static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }
}
