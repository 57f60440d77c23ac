/*
 * Tab bar tap callbacks; each return value becomes dispatchTap's result.
 */
package app.tabs;

public interface TabBarListener
{
    boolean onFirstButton();

    boolean onSecondButton();

    boolean onThirdButton();

    boolean onFourthButton();

    boolean onFifthButton();

    boolean onIconButton();
}
