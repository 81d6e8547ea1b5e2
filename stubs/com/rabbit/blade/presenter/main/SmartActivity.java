// Stand-in for the maker's base library com.rabbit.blade: the base activity the screens extend.
// Its subclass (FileDownloadActivity) uses only what AppCompatActivity already offers.
package com.rabbit.blade.presenter.main;

import android.support.v7.app.AppCompatActivity;

public class SmartActivity extends AppCompatActivity {
}
