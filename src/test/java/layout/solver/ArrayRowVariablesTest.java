/*
 * Tests the variable list of a solver Row through its variables field, using twenty
 * SolverVariables in one VariableCache. The cases cover adding, updating and reading by position,
 * inverting and dividing, removing with usage counts, keeping entries in id order while freed
 * slots are reused and the list grows, dropping sums close to zero, and substituting another row
 * into this one.
 */
package layout.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayRowVariablesTest {

    private final VariableCache cache = new VariableCache(32);
    private final SolverVariable[] v = new SolverVariable[20];
    private final Row row = new Row(cache);
    private final Row.RowVariables r = row.variables;

    {
        for (int i = 0; i < v.length; i++) {
            // Each variable takes its index as id, so v[i].id is i.
            v[i] = new SolverVariable(cache, i);
        }
    }

    /** The ids in row order; each entry's value must be its id + 1. */
    private String ids() {
        // Lists the ids in position order and asserts along the way that each value is id + 1, the
        // value keepsIdOrderWhileReusingFreedSlotsAndGrowing gives each entry.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < r.size(); i++) {
            SolverVariable variable = r.getVariable(i);
            assertEquals(variable.id + 1, r.getValueAt(i), 0);
            s.append(' ').append(variable.id);
        }
        return s.toString().trim();
    }

    @Test
    public void editsAndReadsARow() {
        r.add(v[3], 2);
        r.add(v[1], 4);
        // update adds to the present value, so v3 goes from 2 to 3; v1 is listed first because its
        // id is lower, even though it was added later.
        r.update(v[3], 1, true);
        assertEquals(" -> 4.0 : v1 -> 3.0 : v3", r.toString());
        assertSame(v[1], r.getVariable(0));
        assertEquals(3, r.getValueAt(1), 0);
        // A position past the end gives null.
        assertNull(r.getVariable(2));
        assertTrue(r.hasVariable(v[3]));
        assertFalse(r.hasVariable(v[2]));

        // Inverting negates the values to -4 and -3, and dividing by 2 gives -2 and -1.5.
        r.invert();
        r.divideByAmount(2);
        assertEquals(-2, r.get(v[1]), 0);
        assertEquals(-1.5f, r.get(v[3]), 0);

        // remove returns the value it removed, -2, and with true it lowers v1's usage count back
        // to 0.
        assertEquals(-2, r.remove(v[1], true), 0);
        assertEquals(0, v[1].usageCount);
        // Adding 0 to v3, the only entry left, removes it and leaves the row empty.
        r.add(v[3], 0);
        assertEquals(0, r.size());

        r.add(v[5], 1);
        r.clear();
        assertEquals("", r.toString());
        assertFalse(r.hasVariable(v[5]));
    }

    @Test
    public void keepsIdOrderWhileReusingFreedSlotsAndGrowing() {
        // The ids are added out of order, each with the value id + 1 that ids() checks.
        for (int id : new int[] {7, 2, 5, 0, 6, 1, 4, 3}) {
            r.add(v[id], id + 1);
        }
        r.remove(v[3], true);
        // v10 is added after v3 is removed, yet it is still listed after v7.
        r.add(v[10], 11);
        assertEquals("0 1 2 4 5 6 7 10", ids());

        r.remove(v[0], true);
        r.remove(v[5], true);
        r.add(v[12], 13);
        r.add(v[8], 9);
        r.add(v[9], 10);
        r.add(v[11], 12);
        assertEquals("1 2 4 6 7 8 9 10 11 12", ids());
        assertEquals(1, v[11].usageCount);
    }

    @Test
    public void updateSumsDropsNearZeroAndSubstitutesRows() {
        // 0.0005 added to an absent variable counts as zero, so no entry is made.
        r.update(v[1], 0.0005f, true);
        assertEquals(0, r.size());
        r.add(v[1], 0.5f);
        // 0.5 - 0.4995 leaves 0.0005, so the entry is dropped and v1's usage count goes back to 0.
        r.update(v[1], -0.4995f, true);
        assertFalse(r.hasVariable(v[1]));
        assertEquals(0, v[1].usageCount);

        // x stands for v0 = 3·v2 + v3. Substituting it into 2·v0 + v2 - 2·v3 gives 6·v2 + 2·v3 +
        // v2 - 2·v3 = 7·v2, so v3 cancels out and the call returns v0's old value, 2.
        Row x = new Row(cache);
        x.variable = v[0];
        x.variables.add(v[2], 3);
        x.variables.add(v[3], 1);
        r.add(v[0], 2);
        r.add(v[2], 1);
        r.add(v[3], -2);
        assertEquals(2, r.updateFromRow(x, true), 0);
        assertEquals(" -> 7.0 : v2", r.toString());
        // v0 has already gone from the row, so a second substitution returns 0 and changes
        // nothing.
        assertEquals(0, r.updateFromRow(x, true), 0);
        assertEquals(1, r.size());
    }
}
