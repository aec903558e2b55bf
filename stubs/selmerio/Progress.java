/*
 * Stand-in for the SMS billing service behind the payment dialog (SaveData2.unlock). Billing is
 * not rebuilt here: every entry answers unpaid, a non-zero state, so the game offers the retry.
 */
package selmerio;

public class Progress {

  // Nothing in the program changes this; 0 would mean paid.
  static int state = 1;

  static int stateOf(int index) {
    return state;
  }
}
