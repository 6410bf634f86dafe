package layout.solver;

/**
 * A row of the solver: the variable it defines and that variable's definition as a sparse set of
 * coefficients on other variables.
 */
public class Row {

    /** The variable this row defines; another row's updateFromRow replaces it by variables. */
    public SolverVariable variable;
    public final RowVariables variables;

    public Row(VariableCache variableCache) {
        variables = new ArrayRowVariables(this, variableCache);
    }

    /** The coefficients of a row, one per variable, in ascending variable id order. */
    public interface RowVariables {
        void add(SolverVariable variable, float value);

        void update(SolverVariable variable, float value, boolean removeFromDefinition);

        int size();

        void clear();

        SolverVariable getVariable(int index);

        void invert();

        float getValueAt(int index);

        float updateFromRow(Row node, boolean removeFromDefinition);

        float remove(SolverVariable variable, boolean removeFromDefinition);

        boolean hasVariable(SolverVariable variable);

        float get(SolverVariable variable);

        void divideByAmount(float amount);
    }
}
