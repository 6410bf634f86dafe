/*
 * Runs three unrelated library pieces from a plain main method and prints their results. It builds
 * a shape model with corners of 8 and a copy whose corners use halfRelativeCornerSize, both
 * measured against the same bounds. It substitutes one solver row into another, and it checks
 * whether two Tokens made from the same text are equal.
 */
import android.graphics.RectF;

import app.shape.ShapeAppearanceModel;
import app.token.Token;
import layout.solver.Row;
import layout.solver.SolverVariable;
import layout.solver.VariableCache;

/** Uses the three library parts without an Android Context and prints what they give. */
public class LibraryExample {

    public static void main(String[] args) {
        // A 100 by 50 rectangle, so the corner size printed for the copy is computed from these
        // bounds rather than fixed.
        RectF bounds = new RectF(0, 0, 100, 50);
        ShapeAppearanceModel shape = ShapeAppearanceModel.builder().setAllCornerSizes(8).build();
        ShapeAppearanceModel pill = shape.withCornerSize(ShapeAppearanceModel.halfRelativeCornerSize);
        System.out.println("shape: round rect " + shape.isRoundRect(bounds)
                + ", pill corner " + pill.getTopLeftCornerSize().getCornerSize(bounds));

        // Row x = 3·y + 1·z, substituted into the row 2·x + 1·y.
        VariableCache cache = new VariableCache(3);
        // Each constructor stores the variable in the cache at its id, so ids here must stay below
        // the cache size of 3.
        SolverVariable x = new SolverVariable(cache, 0);
        SolverVariable y = new SolverVariable(cache, 1);
        SolverVariable z = new SolverVariable(cache, 2);
        Row definition = new Row(cache);
        // Marking x as the defined variable tells updateFromRow which entry of the other row to
        // replace.
        definition.variable = x;
        definition.variables.add(y, 3);
        definition.variables.add(z, 1);
        Row row = new Row(cache);
        row.variables.add(x, 2);
        row.variables.add(y, 1);
        System.out.println("row:" + row.variables);
        // Substituting x gives 2·(3·y + 1·z) + 1·y, which is 7·y + 2·z.
        row.variables.updateFromRow(definition, true);
        System.out.println("row after substituting v0:" + row.variables);

        Token token = new Token("abc");
        // The second part of the line shows whether two separate Tokens built from "abc" compare
        // equal.
        System.out.println("token: " + token + ", equals another abc: " + token.equals(new Token("abc")));
    }
}
