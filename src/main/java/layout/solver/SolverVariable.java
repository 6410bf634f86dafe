package layout.solver;

import java.util.ArrayList;
import java.util.List;

/** A variable of the solver, stored in rows by its id. */
public class SolverVariable {

    public final int id;
    /** The number of row entries holding this variable; the rows keep it up to date. */
    public int usageCount;
    /** The rows this variable was added to and not yet removed from, each once. */
    final List<Row> rows = new ArrayList<>();

    /** Creates the variable and registers it in variableCache under its id. */
    public SolverVariable(VariableCache variableCache, int id) {
        this.id = id;
        variableCache.indexedVariables[id] = this;
    }

    void addToRow(Row row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    void removeFromRow(Row row) {
        rows.remove(row);
    }

    @Override
    public String toString() {
        return "v" + id;
    }
}
