/*
 * Picks a card with ordered rule lists, one per trick position given by positionInRound. The
 * constructor builds the four lists. choose walks the list for the current position and plays the
 * first non-null card from an applicable rule, throwing if none gives one.
 */
package org.valrenor.belote.player;

import java.util.ArrayList;
import java.util.List;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.strategy.rules.AvoidTrumpOvertake;
import org.valrenor.belote.strategy.rules.BestHeldCardRule;
import org.valrenor.belote.strategy.rules.BestTrumpLead;
import org.valrenor.belote.strategy.rules.BidSupportPlay;
import org.valrenor.belote.strategy.rules.CardStrategy;
import org.valrenor.belote.strategy.rules.CheapestCardPlay;
import org.valrenor.belote.strategy.rules.ConservativeTrumpRule;
import org.valrenor.belote.strategy.rules.DefaultPlay;
import org.valrenor.belote.strategy.rules.HighestScoreDiscard;
import org.valrenor.belote.strategy.rules.HighestUnbeatenTrump;
import org.valrenor.belote.strategy.rules.IndirectCallRule;
import org.valrenor.belote.strategy.rules.LongSuitLead;
import org.valrenor.belote.strategy.rules.LowTrumpDiscardRule;
import org.valrenor.belote.strategy.rules.LowestTrumpRule;
import org.valrenor.belote.strategy.rules.MasterCardRule;
import org.valrenor.belote.strategy.rules.MinimalTrumpRule;
import org.valrenor.belote.strategy.rules.OpponentTrumpRule;
import org.valrenor.belote.strategy.rules.PartnerAwareSplit;
import org.valrenor.belote.strategy.rules.PartnerCardRule;
import org.valrenor.belote.strategy.rules.PartnerWinningPlay;
import org.valrenor.belote.strategy.rules.PointsFollowPlay;
import org.valrenor.belote.strategy.rules.SafeSuitLead;
import org.valrenor.belote.strategy.rules.TrumpHoldingPlay;
import org.valrenor.belote.strategy.rules.TrumpOvertakeRule;
import org.valrenor.belote.strategy.rules.WinningSuitFollow;
import org.valrenor.belote.strategy.rules.WinningTrumpRule;
import org.valrenor.belote.strategy.rules.AceCountPlay;

public class RuleBasedPlayer extends BasePlayer {

   /**
    * Indexed 0 to 3 by trick position; each inner list's order is its priority order.
    */
   private final List<List<CardStrategy>> rules = new ArrayList<>(4);
   
   public RuleBasedPlayer() {
      // All four lists must exist before the blocks below fill them by index.
      rules.add(new ArrayList<CardStrategy>());
      rules.add(new ArrayList<CardStrategy>());
      rules.add(new ArrayList<CardStrategy>());
      rules.add(new ArrayList<CardStrategy>());
      
      {
         // List for position 0.
         List<CardStrategy> local = rules.get(0);
         local.add(new ConservativeTrumpRule());
         local.add(new TrumpHoldingPlay());
         local.add(new SafeSuitLead());
         local.add(new IndirectCallRule());
         local.add(new AceCountPlay());
         local.add(new MasterCardRule());
         local.add(new LongSuitLead());
         
         // Added last, so it is tried only after every rule above has failed.
         local.add(new CheapestCardPlay());
      }
      
      {
         // List for position 1.
         List<CardStrategy> local = rules.get(1);
         local.add(new MinimalTrumpRule());
         local.add(new BidSupportPlay());
         local.add(new OpponentTrumpRule());
         local.add(new LowestTrumpRule());
         local.add(new LowTrumpDiscardRule());
         local.add(new DefaultPlay());
         local.add(new TrumpOvertakeRule());
         local.add(new HighestUnbeatenTrump());
         local.add(new BestTrumpLead());
         local.add(new WinningSuitFollow());
         local.add(new WinningTrumpRule());
         local.add(new HighestScoreDiscard());
      }
      
      {
         // List for position 2. Rules shared with other lists are separate instances, so no rule
         // object is used at two positions.
         List<CardStrategy> local = rules.get(2);
         local.add(new BidSupportPlay());
         local.add(new OpponentTrumpRule());
         local.add(new PartnerCardRule());
         local.add(new LowTrumpDiscardRule());
         local.add(new BestHeldCardRule());
         local.add(new AvoidTrumpOvertake());
         local.add(new PartnerWinningPlay());
         local.add(new DefaultPlay());
         local.add(new TrumpOvertakeRule());
         local.add(new HighestUnbeatenTrump());
         local.add(new BestTrumpLead());
         local.add(new WinningSuitFollow());
         local.add(new PointsFollowPlay());
      }
      
      {
         // List for position 3; it holds only four rules, so a case none of them covers reaches
         // the exception in choose.
         List<CardStrategy> local = rules.get(3);
         local.add(new HighestUnbeatenTrump());
         local.add(new BidSupportPlay());
         local.add(new AvoidTrumpOvertake());
         local.add(new PartnerAwareSplit());
      }

   }

   @Override
   protected Card choose(Game game, int legalMoves, Choice choice) {
      if(choice == null) {
         choice = buildCandidates(game, legalMoves);
      }
      // Candidates come from the legal-move mask, so more of them than set bits means the
      // candidate list was built wrong.
      if(choice.cards.size() > Integer.bitCount(legalMoves)) {
         throw new IllegalStateException("logic error for " + choice);
      }
      // A single candidate is played without consulting any rule, only logging when verbose is
      // set.
      if(choice.cards.size() == 1) {
         if(verbose) {
            log.append("une seule carte possible: ").append(choice.cards.get(0)).append("\n");
         }
         return choice.cards.get(0);
      }
      Card card = null;
      int position = game.positionInRound();
      // Rules are passed the Choice, its deal estimate and that estimate's game, not the game
      // argument.
      for(CardStrategy rule: rules.get(position)) {
         if(rule.isApplicable(choice, choice.deal, choice.deal.game)) {
            card = rule.chooseCard(choice, choice.deal, choice.deal.game);
            if(verbose && card != null) {
               log.append("Pos: ").append(game.positionInRound()).append(", ");
               log.append("Rule: ").append(rule.getClass().getSimpleName()).append(" -> ").append(card).append("\n");
            }
            // An applicable rule that returns null does not stop the scan; the next rule in the
            // list is tried.
            if(card != null) {
               break;
            }
         }
      }
      if(card == null) {
         throw new IllegalStateException("Can't find a card to play");
      }
      return card;
   }


}
