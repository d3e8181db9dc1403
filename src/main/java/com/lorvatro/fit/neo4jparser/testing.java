/*
 * Prints the rank bucket for five positions, with rank (pos+1)/5 and both thresholds 0.4, the
 * values main passes to the builder.
 */
package com.lorvatro.fit.neo4jparser;

public class testing {

    public static void main(String[] args) {
        double percentLow = 0.4;
        double percentAverage = 0.4;
        int size = 5;
        for (int pos = 0; pos < size; pos++) {
            // Ranks 0.2 and 0.4 fall in low, 0.6 and 0.8 in average (0.8 ≤ 0.4+0.4), and 1.0 in
            // high.
            double rank = (pos + 1.0) / size;
            System.out.println("rank = "+rank);
            if (rank <= percentLow) {
                System.out.println("low : pos = " + pos);
            } else if (rank > percentLow && rank <= percentAverage + percentLow) {
                System.out.println("average : pos = " + pos);
            } else {
                System.out.println("hight: pos = " + pos);
            }
        }
    }

}
