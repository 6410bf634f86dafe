package layout.solver;

/** The solver's variables indexed by id, so that rows can store ids alone. */
public class VariableCache {

    final SolverVariable[] indexedVariables;

    /** ids run from 0 to size - 1. */
    public VariableCache(int size) {
        indexedVariables = new SolverVariable[size];
    }
}
