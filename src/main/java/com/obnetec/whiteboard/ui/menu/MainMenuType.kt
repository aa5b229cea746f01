/*
 * Names the entries of the main menu; ordinals follow declaration order.
 */
package com.obnetec.whiteboard.ui.menu

enum class MainMenuType {
    Pan, Eraser, Insert, Bg, Undo, Redo, Select, Multi, Clear, Comment, Memo, Menu, Tools, Qr, Switch, New,
    Previous, Next, List
}
