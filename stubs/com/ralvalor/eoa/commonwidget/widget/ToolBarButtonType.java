// Stand-in for the maker's widget library com.ralvalor.eoa.commonwidget: CommonToolBar's buttons.
package com.ralvalor.eoa.commonwidget.widget;

public enum ToolBarButtonType {
    LEFT_FIRST_BUTTON, LEFT_SECOND_BUTTON, RIGHT_FIRST_BUTTON, RIGHT_SECOND_BUTTON
}
