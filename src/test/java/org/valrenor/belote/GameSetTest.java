/*
 * Plays whole deals into a GameSet through the nextGame helper to check how a set is won by target
 * score or by deal count, and how it is saved to and loaded from disk. Each deal rotates
 * Deals.HANDS so that the opening seat holds the belote hand, which lets the expected totals be
 * traced deal by deal.
 */
package org.valrenor.belote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameSetTest {

  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  /**
   * Deals Deals.HANDS from the seat that opens the next game of the set, which bids 80 hearts
   * (its team scores 230 to 50) or passes with the others.
   */
  private static Game nextGame(GameSet set, boolean bid, int cards) {
    // newGameInSet has to come first so that getCurrentGame returns the new deal and
    // initialFirstPlayer names its opener.
    set.newGameInSet();
    Game game = set.getCurrentGame();
    int seat = game.initialFirstPlayer();
    String[] hands = new String[4];
    String bids = "";
    for (int i = 0; i < 4; i++) {
      // Seat (seat + i) % 4 gets HANDS[i]; for seat 3 the bids read (3,80,h,n)(0,0, ,P)(1,0,
      // ,P)(2,0, ,P), or all passes when bid is false.
      hands[(seat + i) % 4] = Deals.HANDS[i];
      bids += "(" + (seat + i) % 4 + (i == 0 && bid ? ",80,h,n)" : ",0, ,P)");
    }
    return Deals.play(Deals.deal(game, bids, hands), cards);
  }

  @Test
  public void targetScoreSetIsWonAheadOfATie() {
    // Seat 0 opens the first deal: team 0 scores 230 to 50, then seat 1 opens and team 1 scores
    // 230 to 50, so both reach 280 and no winner is named until the third deal, opened by seat 2,
    // puts team 0 ahead.
    GameSet set = GameSet.createTargetScore(0, 280);
    set.addScore(nextGame(set, true, 32));
    assertNull(set.winner());
    set.addScore(nextGame(set, true, 32));
    assertEquals(280, set.score02);
    assertEquals(280, set.score13);
    assertNull(set.winner());
    set.addScore(nextGame(set, true, 32));
    assertEquals(Integer.valueOf(0), set.winner());
  }

  @Test
  public void dealCountSetCountsDealsWithAContract() {
    // The first deal opens from seat 3, and the set ends after 2 deals that had a contract.
    GameSet set = GameSet.createTargetGameCt(3, 2);
    set.addScore(nextGame(set, true, 32));
    assertEquals(3, set.getLastAdded().initialFirstPlayer());
    assertNull(set.winner());
    // The deal in which everyone passes leaves currentGameCt at 1, yet the opening seat still
    // moves on to seat 0.
    set.addScore(nextGame(set, false, 32));
    assertEquals(0, set.getLastAdded().initialFirstPlayer());
    assertEquals(1, set.currentGameCt);
    set.addScore(nextGame(set, true, 32));
    assertEquals(1, set.getLastAdded().initialFirstPlayer());
    // Both contracted deals were opened by team 1 (seats 3 and 1), which scored 230 in each.
    assertEquals(Integer.valueOf(1), set.winner());
    // The passed deal is still recorded, so three deals are kept for two that count.
    assertEquals(3, set.gamePlayed.size());
  }

  @Test
  public void serializeToDiskAndLoadFromDiskResumeTheSet() throws Exception {
    GameSet set = GameSet.createTargetScore(2, 1000);
    set.addScore(nextGame(set, true, 32));
    // Only 13 cards are played, so the saved set holds an unfinished current deal.
    nextGame(set, true, 13);
    File file = folder.newFile();
    set.serializeToDisk(file);
    GameSet loaded = GameSet.loadFromDisk(file);
    assertEquals(set, loaded);
    assertEquals(set.getStats(), loaded.getStats());
    assertEquals(set.targetScore, loaded.targetScore);
    // each card stays the one instance that identity checks (belote, the AI's guesses) rely on
    Card played = loaded.getCurrentGame().rounds[0][0];
    assertSame(Card.getById(played.id), played);
    loaded.addScore(Deals.play(loaded.getCurrentGame(), 32));
    // Both sets finish the same deal with the same first-legal-card play, so equal totals show
    // that the loaded deal carries on from where it was saved.
    set.addScore(Deals.play(set.getCurrentGame(), 32));
    assertEquals(set.score02, loaded.score02);
    assertEquals(set.score13, loaded.score13);
    // Bytes that are not a serialized set make loadFromDisk return null instead of throwing.
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    assertNull(GameSet.loadFromDisk(file));
  }
}
