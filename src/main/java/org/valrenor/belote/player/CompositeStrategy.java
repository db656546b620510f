/*
 * Picks a card by handing the decision to the first rule, in constructor order, whose test accepts
 * the current Choice. Each Rule pairs a match test with one engine player: positiveRule sends
 * choices whose deal has a positive knownSince to a SearchPlayer, and alwaysRule accepts any
 * choice for a RuleBasedPlayer, so it works as a fallback when placed last. Each static rule holds
 * a single engine instance, shared by every strategy built with it.
 */
package org.valrenor.belote.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;

public class CompositeStrategy extends BasePlayer {
    public static final Rule positiveRule = new Rule() {
        final AbstractPlayer player = new SearchPlayer();

        @Override
        public AbstractPlayer engine() {
            return player;
        }

        @Override
        public boolean matches(Choice choice) {
            return choice.deal.knownSince > 0;
        }
    };

    public static final Rule alwaysRule = new Rule() {
        final AbstractPlayer player = new RuleBasedPlayer();

        @Override
        public AbstractPlayer engine() {
            return player;
        }

        @Override
        public boolean matches(Choice choice) {
            return true;
        }
    };

    private final List<Rule> rules = new ArrayList<>();

    public CompositeStrategy(Rule... rules) {
        Collections.addAll(this.rules, rules);
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Rule rule : rules) {
            sb.append(rule.engine().getClass().getSimpleName()).append(": ").append(rule.engine().describe());
            sb.append("\n");
        }
        return (log.length() > 0 ? log.toString() : "no details") +
                "\n" +
                "nested: " + sb;
    }

    @Override
    protected Card choose(Game game, int legalMoves, Choice choice) {
        // Without a precomputed choice, candidates are built from the legal moves; a single
        // candidate is played at once, so rules such as positiveRule never see a one-card choice.
        if (choice == null) {
            choice = buildCandidates(game, legalMoves);
        }
        if (choice.cards.isEmpty()) {
            throw new IllegalStateException("acs.isEmpty\n" + game);
        }
        if (choice.cards.size() == 1) {
            if (verbose) log.append("only one card possible: ").append(choice.cards.get(0));
            return choice.cards.get(0);
        }

        for (Rule rule : rules) {
            if (rule.matches(choice)) {
                if (verbose) log.append(rule.engine().getClass().getSimpleName()).append("\n");
                return rule.engine().choose(game, legalMoves, choice);
            }
        }
        // Reached only when no rule matches, for example when the list lacks alwaysRule.
        return null;
    }

    @Override
    public void setVerbose(boolean isVerbose) {
        super.setVerbose(isVerbose);
        // Verbosity is passed to every nested engine so their logs follow this player's setting.
        for (Rule rule : rules) {
            rule.engine().setVerbose(isVerbose);
        }
    }

    public interface Rule {
        AbstractPlayer engine();

        boolean matches(Choice choice);
    }
}
