/*
 * Stand-in for the fast-scroll library's SectionTitleProvider: an adapter that implements it gives
 * the FastScroller's bubble the title of the section at an adapter position.
 */
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
