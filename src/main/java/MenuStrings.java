/**
 * Text of the menu, the mode screen and the warning screen
 *
 */
public final class MenuStrings
{
  // main menu rows, in the order handleSelect acts on them
  public static final String[] items    = { "NEW GAME", "INSTRUCTIONS", "MUSIC ON", "SCORES",
                                            "GLOBAL SCORECARD", "ABOUT", "EXIT" };

  // rows 0 and 5 while a game is paused, row 2 while music is off
  public static final String[] altItems = { "RESUME", "INSTRUCTIONS", "MUSIC OFF", "SCORES",
                                            "GLOBAL SCORECARD", "END GAME", "EXIT" };

  // difficulty 1 and 2
  public static final String[] modes    = { "ONE SUIT", "TWO SUITS" };

  public static final String[] warningLines = { "YOU CAN NOT DEAL", "WHILE A COLUMN", "IS EMPTY.",
                                                "PUT A CARD ON", "EVERY COLUMN FIRST." };

} // MenuStrings
