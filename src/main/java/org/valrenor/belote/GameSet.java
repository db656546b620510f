/*
 * Keeps a match of successive deals between team 0 (seats 0 and 2) and team 1 (seats 1 and 3),
 * ended either by a game count or by a target score. newGameInSet builds each deal with a rotating
 * opening seat, and addScore folds a finished Game into the team totals and into GameSetStat.
 * getGap and winner read those totals to tell how close each team is to finishing. The whole set,
 * including played games and stats, round-trips through Java serialization.
 */
package org.valrenor.belote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameSet implements Serializable {
  static final long serialVersionUID = 986400008764235678L;

  /**
   * Running team totals; score() picks one by seat parity, so seats 0 and 2 share score02.
   */
  public int score02;
  public int score13;
  public final List<Game> gamePlayed = new ArrayList<>();
  private final GameSetStat stats = new GameSetStat();
  public final int firstPlayer;
  private Game currentGame;
  public int currentGameCt;
  /**
   * The factories set exactly one of these two, and getGap and winner take the game-count path
   * whenever targetScore is null.
   */
  public final Integer targetGameCt;
  public final Integer targetScore;

  private GameSet(int firstPlayer, Integer targetGameCt, Integer targetScore) {
    this.firstPlayer = firstPlayer;
    this.currentGame = null;
    this.currentGameCt = 0;
    this.targetGameCt = targetGameCt;
    this.targetScore = targetScore;
  }

  public static GameSet createTargetGameCt(int firstPlayer, int targetGameCt) {
    return new GameSet(firstPlayer, targetGameCt, null);
  }

  public static GameSet createTargetScore(int firstPlayer, int targetScore) {
    return new GameSet(firstPlayer, null, targetScore);
  }

  /**
   * Returns null when the file is missing or reading fails for any reason.
   */
  public static GameSet loadFromDisk(File file) {
    if (file.exists()) {
      try (FileInputStream fis = new FileInputStream(file)) {
        return loadFromInputStream(fis);
      } catch (Throwable ignored) {
      }
    }
    return null;
  }

  public static GameSet loadFromInputStream(InputStream is) {
    try (ObjectInputStream ois = new ObjectInputStream(is)) {
      // Only classes in this package, java.lang and java.util may be deserialized, and '!*'
      // rejects everything else. Any rejection, or a root object that is not a GameSet, ends in
      // null.
      ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
          "org.valrenor.belote.*;java.lang.*;java.util.*;!*"));
      return (GameSet) ois.readObject();
    } catch (Throwable ignored) {
    }
    return null;
  }

  private int score(int playerId) {
    return playerId % 2 == 0 ? score02 : score13;
  }

  /**
   * Every game reaches the stats and gamePlayed, but a deal where nobody bid leaves currentGameCt
   * and both scores untouched.
   */
  public void addScore(Game game) {
    stats.updateFromGame(game);
    gamePlayed.add(game);
    if (game.bestBid() != null) {
      currentGameCt++;
      ContractScore score = new ContractScore(game);
      score02 += score.finalScore(0);
      score13 += score.finalScore(1);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GameSet gameSet = (GameSet) o;
    if (firstPlayer != gameSet.firstPlayer) {
      return false;
    }
    if (score02 != gameSet.score02) {
      return false;
    }
    if (score13 != gameSet.score13) {
      return false;
    }
    if (currentGameCt != gameSet.currentGameCt) {
      return false;
    }
    if (currentGame != null ? !currentGame.equals(gameSet.currentGame) : gameSet.currentGame != null) {
      return false;
    }
    if (targetGameCt != null ? !targetGameCt.equals(gameSet.targetGameCt) : gameSet.targetGameCt != null) {
      return false;
    }
    if (targetScore != null ? !targetScore.equals(gameSet.targetScore) : gameSet.targetScore != null) {
      return false;
    }
    if (!gamePlayed.equals(gameSet.gamePlayed)) {
      return false;
    }
    if (!stats.equals(gameSet.stats)) {
      return false;
    }
    return true;
  }

  public Game getCurrentGame() {
    return currentGame;
  }

  /**
   * With a score target, returns the points still needed, floored at 0: target 1000 and score 850
   * give 150. With a game-count target, returns Integer.MAX_VALUE until currentGameCt reaches
   * targetGameCt - 1 (e.g. 3 of 4), then 0, because objective stays equal to the player's own
   * score.
   */
  public int getGap(int playerId) {
    int myScore = score(playerId);
    int objective = score(playerId);
    if (targetScore != null) {
      objective = targetScore;
    } else if (currentGameCt < targetGameCt - 1) {
      return Integer.MAX_VALUE;
    }
    return Math.max(0, objective - myScore);
  }

  /**
   * Throws IndexOutOfBoundsException when no game has been added.
   */
  public Game getLastAdded() {
    return gamePlayed.get(gamePlayed.size() - 1);
  }

  public GameSetStat getStats() {
    return stats;
  }

  @Override
  public int hashCode() {
    int result = firstPlayer;
    result = 31 * result + score02;
    result = 31 * result + score13;
    result = 31 * result + currentGameCt;
    result = 31 * result + (currentGame != null ? currentGame.hashCode() : 0);
    result = 31 * result + (targetGameCt != null ? targetGameCt.hashCode() : 0);
    result = 31 * result + (targetScore != null ? targetScore.hashCode() : 0);
    result = 31 * result + gamePlayed.hashCode();
    result = 31 * result + stats.hashCode();
    return result;
  }

  public void newGameInSet() {
    // The opening seat rotates: after a deal opened by seat 3, the next opens at seat 0. The first
    // deal uses firstPlayer.
    int firstGamePlayer = currentGame == null ? firstPlayer : currentGame.initialFirstPlayer() + 1;
    currentGame = new Game(firstGamePlayer % 4, true);
  }

  public void serializeToDisk(File file) throws IOException {
    if (file != null) {
      try (FileOutputStream fos = new FileOutputStream(file)) {
        serializeToOutputStream(fos);
      }
    }
  }

  /**
   * Leaves the given stream open, so the caller must close it.
   */
  public void serializeToOutputStream(OutputStream os) throws IOException {
    ObjectOutputStream oos = new ObjectOutputStream(os);
    oos.writeObject(this);
  }

  public void setGame(Game game) {
    this.currentGame = game;
  }

  @Override
  public String toString() {
    return "GameSet{"
        + "firstPlayer=" + firstPlayer
        + ", score02=" + score02
        + ", score13=" + score13
        + ", currentGameCt=" + currentGameCt
        + ", currentGame=" + currentGame
        + ", targetGameCt=" + targetGameCt
        + ", targetScore=" + targetScore
        + ", gamePlayed=" + gamePlayed
        + ", stats=" + stats
        + "}";
  }

  /**
   * A team wins by reaching the score target while strictly ahead, or by leading strictly once
   * currentGameCt reaches targetGameCt, and a tie gives null. The result is also null before any
   * game is played, or when the last game's isCapot holds for the would-be winner. For example,
   * 1020 to 990 with target 1000 gives team 0 unless the last game's isCapot(0) is true.
   */
  public Integer winner() {
    Integer winner = null;
    if (this.targetScore != null) {
      if (score02 >= this.targetScore && score13 < score02) {
        winner = 0;
      } else if (score13 >= this.targetScore && score13 > score02) {
        winner = 1;
      }
    } else if (currentGameCt >= this.targetGameCt) {
      if (score02 > score13) {
        winner = 0;
      } else if (score02 < score13) {
        winner = 1;
      }
    }
    return winner != null && (!gamePlayed.isEmpty() && !gamePlayed.get(gamePlayed.size() - 1).isCapot(winner)) ? winner : null;
  }

}
