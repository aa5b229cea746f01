package com.obnetec.umind;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The type of the board's host screen as Constant.GlobalConstant.mainActivity holds it.
 */
public class MainActivity extends AppCompatActivity {
}
