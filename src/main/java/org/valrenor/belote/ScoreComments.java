/*
 * Picks a short French remark about a finished hand from the set's progress and the gap between
 * the two running totals. The public comment method computes progress as a percentage, answers a
 * few special outcomes itself, then hands off to one of five private helpers for the opening,
 * early, middle, late and final phases. Each helper tests thresholds on diff, which is set.score02
 * minus set.score13, and on the per-team results in the ContractScore. Where several phrases fit,
 * one is picked from the hand's score, so the same result always yields the same remark.
 */
package org.valrenor.belote;

class ScoreComments {
    /**
     * Handles the first hand or a set under 20 percent done; the first two branches cover a team
     * winning while the other side bid, and are checked before the plain winner cases.
     */
    private static String openingComment(GameSet set, ContractScore score, int diff) {
        if (score.isWinningTeam(1) && score.isBidderTeam(0)) {
            if (score.teamAnnonceScore(1)>=50) {
                return "Leur chance ne va pas durer...";
            }
            String[] opts = {"Un peu trop agressif sur ce coup...", "Au début faut prendre des risques!", "Qui ne tente rien n'a rien!", "Un petit manque de chance..."};
            // The index is team 1's score divided by 10, modulo the array size: a score of 162
            // gives 16 % 4 = 0, the first phrase.
            return opts[(score.finalScore(1)/10)%opts.length];
        }
        if (score.isWinningTeam(0) && score.isBidderTeam(1)) {
            String[] opts = {"Ils seront plus prudents la prochaine fois!", "On démarre bien :-)", "Ils sont calmés pour la suite..."};
            return opts[(score.finalScore(0)/10)%opts.length];
        }
        if (score.isWinningTeam(0)) {
            // Team 0 won the hand while set.score13 is still below 20.
            if (set.score13<20) {
                return "Un bon début!";
            }
            // A hand margin above 160 gets a stronger phrase, stronger still when diff in the
            // running totals exceeds 170.
            if (score.finalScore(0)-score.finalScore(1)>160) {
                if (diff>170) {
                    return "On prend de la distance dès le début!";
                }
                return "Une bonne donne pour démarrer!";
            }
            String[] opts = {"C'est déjà ça de gagné!", "On rentre bien dans la partie!", "Une petite victoire de début de partie."};
            return opts[(score.finalScore(0)/10)%opts.length];
        }
        // Reached only when team 1 won the hand.
        if (set.score02<20) {
            return "Ils commencent fort!";
        }
        if (score.finalScore(1)<20) {
            return "Un bon début pour eux";
        }
        String[] opts = {"Une défaite, mais ça commence juste.", "On va rentrer dans la partie...", "Il y aura d'autres donnes...", "La partie commence juste..."};
        return opts[(score.finalScore(1)/10)%opts.length];
    }
    
    public static String comment(GameSet set, ContractScore score) {
        int progress;
        // Without a game-count target, progress is the leader's total as a truncated percentage of
        // targetScore: totals 600 and 400 against 1000 give 60, routing to midComment; targetScore
        // must then be nonzero or the division throws ArithmeticException.
        if (set.targetGameCt==null) {
            progress = Math.max(set.score02, set.score13)*100/set.targetScore;
        } else {
            // With a game-count target, progress is games played over the target: game 3 of 10
            // gives 30, routing to earlyComment.
            progress = set.currentGameCt*100/set.targetGameCt;
        }
        int diff = set.score02-set.score13;
        // A coinched hand won by team 1 with at least 200 in announcements overrides every phase.
        if (score.isWinningTeam(1) && score.coinched && score.teamAnnonceScore(1)>=200) {
            String[] opts = {"C'est aussi ca la belote...", "On n'y peut vraiment rien", "Ca arrive...", "Ca sera notre tour bientôt..."};
            return opts[(score.finalScore(1)/10)%opts.length];
        }
        // Tied totals are answered here, so the helpers below never see diff equal to zero.
        if (diff==0) {
            return score.isWinningTeam(1)?"C'était pour avoir l'égalité parfaite!":"On est revenu au score pile!";
        }
        // The first game always gets an opening remark, whatever the progress value.
        if (progress<20 || set.currentGameCt==1) {
            return openingComment(set, score, diff);
        } 
        if (progress<50) {
            return earlyComment(set, score, diff);
        } else if (progress<80) {
            return midComment(set, score, diff);
        } else if (progress<92) {
            return lateComment(set, score, diff);
        } else {
            return finalComment(set, score, diff);
        }
    }
    
    /**
     * Used for 80 to 91 percent progress; tests the size of the gap in widening bands before
     * looking at its sign.
     */
    private static String lateComment(GameSet set, ContractScore score, int diff) {
        if (Math.abs(diff)<50) {
            if (score.isWinningTeam(1) && score.isBidderTeam(0)) {
                return "En fait fallait pas prendre ici...";
            }
            return score.isWinningTeam(0)?"On avance!":"Il faut gagner la suivante!";
        }
        if (Math.abs(diff)<100) {
            return score.isWinningTeam(0)?"Score serré, mais on tient!":"Surtout ne pas craquer!";
        }
        if (Math.abs(diff)<150) {
            return score.isWinningTeam(0)?"On continue comme ça!":"Il ne faut pas lâcher...";
        }
        // Past the three bands the gap is at least 150; this block and the next handle gaps beyond
        // 1000 either way.
        if (diff < -1000) {
            if (score.isWinningTeam(0) && score.isBidderTeam(1)) {
                return "Il en faudra d'autres comme ça!";
            } else if (score.isWinningTeam(0)) {
                if (score.finalScore(1)==0) return "Pile ce qu'il fallait";
                return "Ca remonte, c'est déjà ça...";
            } else if (score.isBidderTeam(0) && score.coinched) {
                return "La prise de risque n'a pas payée...";
            } else if (score.isBidderTeam(0)) {
                return "Ca aurait pu passer!";
            } else {
                String[] opts = {"La roue va tourner, c'est sûr.", "Allez, la suivante est pour nous."};
                return opts[(score.finalScore(1)/10)%opts.length];
            }
        }
        if (diff>1000) {
            if (diff>1500 && score.isWinningTeam(0)) {
                return "Bon, maintenant on peut plus perdre.";
            }
            if (score.isWinningTeam(0) && score.isBidderTeam(1)) {
                return "Ils n'ont plus aucune chance!";
            }            
            if (score.isWinningTeam(1) && score.isBidderTeam(0)) {
                return "Aïe! Mais on reste large...";
            }            
            return score.isWinningTeam(0)?"On est facile!":"Ils restent très loin...";
        }
        // Only gaps from 150 to 1000 reach here, so diff above 100 means team 0 leads by at least
        // 150.
        if (diff > 100 && score.isWinningTeam(1) && score.isBidderTeam(0)) {
            return score.coinched?"Ils n'ont pas raté l'occasion...":"Attention à ne pas se mettre en danger...";
        }
        boolean winning = score.isWinningTeam(0);
        if (diff<0) {
            return winning?"Cette victoire aide un peu...":"Oups...";
        }
        return winning?"La victoire se rapproche!":"On reste devant...";
    }

    /**
     * Used from 92 percent progress on; points is team 0's score for this hand.
     */
    private static String finalComment(GameSet set, ContractScore score, int diff) {
        int points = score.finalScore(0);
        if (Math.abs(diff)<100) {
            return score.isWinningTeam(0)?"Bravo! Ca se joue maintenant...":"Aïe! la prochaine sera la bonne!";
        }
        // Gaps under 100 returned above, so this covers diff from -299 to -100.
        if (diff> -300 && diff < 0) {
            if (score.isWinningTeam(0)) {
                return points>250?"On le refait et c'est gagné!":"Plus qu'à bien gagner la suivante";
            }
            return "Pas grave, on gagne la suivante et c'est fini!";
        }
        boolean winning = score.isWinningTeam(0);
        if (diff< -500) {
            if (winning) {
                if (score.finalScore(1)==0) return "Yep, faut leur laisser aucun point là...";
                // Example: points 300 and diff -700 meet both conditions, giving the first phrase.
                return points>250 && points<Math.abs(diff)?"A refaire au moins 2 fois :-)":"La prochaine c'est un capot!";
            } else {
                if (points==0) return "C'était à tenter...";
                return "Aïe!";
            }
        }
        // Remaining negative gaps lie from -500 to -300; positive ones of 100 or more fall through
        // to the last line.
        if (diff<0) {
            return winning?"Bravo, faut y croire!":"Oh, tant qu'il y a de la vie il y a de l'espoir, non?";
        }
        return winning?"Plus qu'à les finir!":"C'était pour le challenge"; 
    }

    /**
     * Used from 50 to 79 percent progress; because comment returns on ties, the else branch always
     * has team 0 ahead.
     */
    private static String midComment(GameSet set, ContractScore score, int diff) {
        if (diff<0) {
            // Checks run from a large team 0 score down through team 1's score bands, so the first
            // matching threshold decides the remark.
            if (score.finalScore(0)>500) {
                return "Super, on remonte bien!";
            }
            if (score.finalScore(1)<20) {
                return "Ca fait du bien!";
            }
            if (score.finalScore(1)<60) {
                return "On reste dans la partie.";
            }
            if (score.finalScore(1)>400) {
                return "Une grosse donne pour eux...";
            }
            if (score.finalScore(0)<20) {
                return "Ca a fait mal...";
            }
            if (score.isWinningTeam(0)) {
                String[] opts = {"On avance un peu...", "On reste en course!", "On les rattrape!", "On progresse..."};
                return opts[(score.finalScore(0)/10)%opts.length];
            }
            if (score.teamAnnonceScore(1)>=100) {
                return "C'est facile avec les annonces!";
            }
            if (diff<-800) {
                String[] opts = {"Tout va bien, madame la marquise...", "Rien ne sert de courir, il faut partir à point?", "L'essentiel, c'est de participer, non?", "L'espoir fait vivre?", "L'espoir est le pilier du monde."};
                return opts[(score.finalScore(1)/10)%opts.length];
            }
            String[] opts = {"Rien de trop grave encore...", "On va revenir, c'est sûr!", "Beaucoup reste à faire..."};
            return opts[(score.finalScore(1)/10)%opts.length];
        } else {
            if (score.finalScore(0)>500) {
                return "Une belle victoire, ça aide!";
            }
            if (score.finalScore(1)<20) {
                return "On prend des points!";
            }
            if (score.finalScore(1)<40) {
                return "Ca suit son cours...";
            }
            if (score.finalScore(1)<70) {
                return "On avance quand même...";
            }
            if (score.finalScore(1)>400) {
                return "Bravo à eux, on reste devant...";
            }
            if (score.finalScore(0)<20) {
                return "On marquera des points à la suivante!";
            }
            if (score.isWinningTeam(0)) {
                String[] opts = {"Encore 5 comme ça et on gagne!", "Chi va piano va sano..."};
                return opts[(score.finalScore(0)/10)%opts.length];
            }
            String[] opts = {"Ok, cette donne est pour eux.", "La donne pour eux, la partie pour nous!", "On reste devant..."};
            return opts[(score.finalScore(1)/10)%opts.length];
        }
    }
    
    /**
     * Used from 20 to 49 percent progress; leads over 400 and deficits beyond 300 get their own
     * remarks, and smaller gaps split only on the sign.
     */
    private static String earlyComment(GameSet set, ContractScore score, int diff) {
        if (diff > 400) { // déjà devant
            if (score.isWinningTeam(0)) {
                return "Pour l'instant tout va bien";
            }
			String[] opts = {"Une défaite sans conséquence...", "On peut se le permettre.", "On reste large!", "On garde de la marge."};
			return opts[(score.finalScore(1)/10)%opts.length];
        }
        if (diff<-300) { // déjà en retard
            // Team 1 outscored team 0 by more than 200 in this hand.
            if (score.finalScore(1) - score.finalScore(0) > 200) {
                return "Ca fait mal!";
            }
            return score.isWinningTeam(0)?"Un peu de retard rattrapé":"Dommage cette défaite!";
        }
        boolean winning = score.isWinningTeam(0);
        if (diff>0) {
            return winning?"On est un peu devant.":"On se fait rattraper...";
        }
        return winning?"On continue":"Que dire?";
    }        
}
