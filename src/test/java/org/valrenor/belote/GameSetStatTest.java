/*
 * Checks that the set's statistics credit seat 1's coinche as won, and not seat 2's surcoinche,
 * when team 0's 160 hearts contract fails on Deals.HANDS.
 */
package org.valrenor.belote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameSetStatTest {

  @Test
  public void coincherBeatingASurcoincheCountsACoincheWon() {
    GameSet set = GameSet.createTargetScore(0, 1000);
    set.addScore(Deals.play(Deals.deal("(0,160,h,n)(1,0, ,C)(2,0, ,S)", Deals.HANDS), 32));
    GameSetStat stats = set.getStats();
    assertEquals(1, stats.coinchesAndWin[1]);
    assertEquals(0, stats.surcoinchesAndWin[1]);
    // seat 2 is team 0, whose contract failed
    assertEquals(0, stats.surcoinchesAndWin[2]);
  }
}
