/*
 * Callbacks the MIDlet provides to the hall screens and network code: switching the display,
 * showing errors, going back and starting the game.
 */
package com.mivaza.game.hall;

import javax.microedition.lcdui.Displayable;

public interface IHall {
    public void startGame() ;
    public void showSystemError(String errorMessage);
    public void hallBack();
    public void setCurrentDisplay(Displayable d) ;
}
