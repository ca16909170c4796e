/*
 * Drawer toggle for a drawer layout that also keeps the MainActivity that made it; the constructor
 * passes every other argument straight to ActionBarDrawerToggle.
 */
package com.lorvalia.main.ui;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The toolbar's drawer toggle of MainActivity's sidebar.
 */
class SidebarToggle extends ActionBarDrawerToggle {
    final MainActivity outer;

    SidebarToggle(MainActivity outer, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.outer = outer;
    }
}
