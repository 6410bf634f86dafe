/*
 * Stores one row of the layout solver as a sparse list of (variable, coefficient) pairs held in
 * three parallel arrays. nextIndices links the used slots into a singly linked list in ascending
 * variable id order, starting at head. add sets a coefficient, update accumulates into it and
 * drops entries whose magnitude falls below EPSILON, and remove unlinks an entry and returns its
 * coefficient. Adding a new entry or removing one also updates the variable's usageCount and its
 * membership in the owning Row. updateFromRow combines get, remove and update to substitute
 * another row's contents for one variable.
 */
package layout.solver;

import java.util.Arrays;

public class ArrayRowVariables implements Row.RowVariables {
    /**
     * In update, a value strictly between -EPSILON and EPSILON (±0.001) counts as zero.
     */
    private static float EPSILON = 1e-3f;
    /**
     * Maps stored ids back to SolverVariable objects through indexedVariables; the row itself
     * keeps only ids.
     */
    final protected VariableCache variableCache;
    private final Row owner;
    /**
     * Number of linked entries. Every traversal loop also stops after count steps.
     */
    int count = 0;
    /**
     * Current array length, starting at 8 and doubled on each growth.
     */
    private int capacity = 8;
    private SolverVariable lastVariable = null;
    /**
     * Slot i holds a variable id, or -1 once remove frees it. nextIndices[i] is the slot after
     * slot i in the list, or -1 at the end.
     */
    private int[] variableIds = new int[capacity];
    private int[] nextIndices = new int[capacity];
    private float[] values = new float[capacity];
    /**
     * First slot of the list, -1 when the row is empty.
     */
    private int head = -1;
    /**
     * tail is the highest slot handed out in sequence. Once it reaches the end, full is set, and
     * from then on remove points tail at the slot it freed so the next insert can reuse it.
     */
    private int tail = -1;
    private boolean full = false;
    ArrayRowVariables(Row owner, VariableCache variableCache) {
        this.owner = owner;
        this.variableCache = variableCache;
    }

    /**
     * Sets the coefficient of variable to value. An existing entry is overwritten without changing
     * usageCount, and a new entry is linked after the last node with a smaller id. Example: with
     * ids 2 -> 5 -> 9, adding id 7 leaves previous at the slot of 5, so 7 is linked between 5 and
     * 9.
     */
    @Override
    public final void add(SolverVariable variable, float value) {
        // A zero value removes the variable from the row
        if (value == 0) {
            remove(variable, true);
            return;
        }
        // The first entry of an empty row goes to slot 0. After clear, tail is -1, so tail becomes
        // 0 here.
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            count++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }
        int current = head;
        int previous = -1;
        for (int i = 0; current != -1 && i < count; i++) {
            int currentIndex = variableIds[current];
            int variableId = variable.id;
            if (currentIndex == variableId) {
                values[current] = value;
                return;
            }
            if (currentIndex < variableId) {
                previous = current;
            }
            current = nextIndices[current];
        }

        // Slot choice: the slot after tail while the arrays are not full. When full, the freed
        // slot that tail points at, if it is marked -1.
        int availableIndex = tail + 1;
        if (full) {
            if (variableIds[tail] != -1) {
                availableIndex = variableIds.length;
            } else {
                availableIndex = tail;
            }
        }

        // Otherwise, while fewer entries than slots are in use, the arrays are scanned for a slot
        // freed by remove.
        if (availableIndex >= variableIds.length && count < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    availableIndex = i;
                    break;
                }
            }
        }
        // With no free slot, the arrays are doubled and the first new slot is used. Example: with
        // all 8 slots used, the 9th entry goes to slot 8 of 16 and tail ends at 8.
        if (availableIndex >= variableIds.length) {
            availableIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = availableIndex - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }
        variableIds[availableIndex] = variable.id;
        values[availableIndex] = value;

        // previous stays -1 when every existing id is larger, so the new entry becomes head.
        if (previous != -1) {
            nextIndices[availableIndex] = nextIndices[previous];
            nextIndices[previous] = availableIndex;
        } else {
            nextIndices[availableIndex] = head;
            head = availableIndex;
        }
        variable.usageCount++;
        variable.addToRow(owner);
        count++;
        if (!full) {
            tail++;
        }
        // full is also set once every slot is occupied, even if tail has not reached the end.
        if (count >= variableIds.length) {
            full = true;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    /**
     * Adds value to the variable's coefficient, creating the entry when it is absent; a value
     * below EPSILON in magnitude is ignored. Example: an entry at 0.5 updated by -0.4995 sums to
     * 0.0005, which is snapped to 0 and unlinked. removeFromDefinition decides whether the
     * variable is also detached from owner.
     */
    @Override
    public void update(SolverVariable variable, float value, boolean removeFromDefinition) {
        if (EPSILON > -value && value < EPSILON) {
            return;
        }
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.usageCount++;
            variable.addToRow(owner);
            count++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }
        int current = head;
        int previous = -1;
        for (int i = 0; current != -1 && i < count; i++) {
            int currentIndex = variableIds[current];
            int variableId = variable.id;
            if (currentIndex == variableId) {
                float v = values[current] + value;
                if (EPSILON > -v && v < EPSILON) {
                    v = 0;
                }
                values[current] = v;
                if (v == 0) {
                    // previous here is the last node with a smaller id, which in the ascending
                    // list is the node right before current.
                    if (current == head) {
                        head = nextIndices[current];
                    } else {
                        nextIndices[previous] = nextIndices[current];
                    }
                    if (removeFromDefinition) {
                        variable.removeFromRow(owner);
                    }
                    if (full) {
                        tail = current;
                    }
                    variable.usageCount--;
                    count--;
                }
                return;
            }
            if (currentIndex < variableId) {
                previous = current;
            }
            current = nextIndices[current];
        }

        int availableIndex = tail + 1;
        if (full) {
            if (variableIds[tail] != -1) {
                availableIndex = variableIds.length;
            } else {
                availableIndex = tail;
            }
        }

        if (availableIndex >= variableIds.length && count < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    availableIndex = i;
                    break;
                }
            }
        }
        if (availableIndex >= variableIds.length) {
            availableIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = availableIndex - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }
        variableIds[availableIndex] = variable.id;
        values[availableIndex] = value;

        if (previous != -1) {
            nextIndices[availableIndex] = nextIndices[previous];
            nextIndices[previous] = availableIndex;
        } else {
            nextIndices[availableIndex] = head;
            head = availableIndex;
        }
        variable.usageCount++;
        variable.addToRow(owner);
        count++;
        if (!full) {
            tail++;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }


    @Override
    public int size() {
        return count;
    }

    /**
     * Detaches every listed variable from owner, then empties the list by resetting head, tail,
     * full and count. The array contents are left in place, and the next insertion starts again at
     * slot 0.
     */
    @Override
    public final void clear() {
        int current = head;
        for (int i = 0; current != -1 && i < count; i++) {
            SolverVariable variable = variableCache.indexedVariables[variableIds[current]];
            if (variable != null) {
                variable.removeFromRow(owner);
            }
            current = nextIndices[current];
        }
        head = -1;
        tail = -1;
        full = false;
        count = 0;
    }


    /**
     * Walks from head to the index-th entry, so the cost grows with index. An index past the end
     * gives null.
     */
    @Override
    public SolverVariable getVariable(int index) {
        int current = head;

        for (int i = 0; current != -1 && i < count; i++) {
            if (i == index) {
                return variableCache.indexedVariables[variableIds[current]];
            }
            current = nextIndices[current];
        }
        return null;
    }

    @Override
    public void invert() {
        int current = head;

        for (int i = 0; current != -1 && i < count; i++) {
            values[current] *= -1f;
            current = nextIndices[current];
        }
    }

    /**
     * Same positional walk as getVariable; an index past the end gives 0.
     */
    @Override
    public float getValueAt(int index) {
        int current = head;

        for (int i = 0; current != -1 && i < count; i++) {
            if (i == index) {
                return values[current];
            }
            current = nextIndices[current];
        }
        return 0;
    }

    /**
     * Substitutes node's row for node.variable: it takes that variable's coefficient c here,
     * removes it, and adds c times each coefficient in node's row. Example: with 2 for x, and
     * node's variables holding y at 3 and z at -1, y gains 6 and z gains -2; sums that cancel are
     * dropped by update. When c is 0, every product is below EPSILON and nothing is added. Returns
     * c.
     */
    @Override
    public float updateFromRow(Row node, boolean removeFromDefinition) {
        float value = get(node.variable);
        remove(node.variable, removeFromDefinition);
        Row.RowVariables variables = node.variables;

        // This local count shadows the field and is read from node's row.
        int count = variables.size();

        for (int i = 0; i < count; i++) {
            SolverVariable v = variables.getVariable(i);
            float newValue = variables.get(v);
            update(v, value * newValue, removeFromDefinition);
        }
        return value;
    }
    /**
     * Unlinks the entry for variable, marks its slot -1 for reuse, and returns its coefficient, or
     * 0 if the variable is not listed. Unlike in add and update, previous is moved on every step,
     * so it is always the direct predecessor.
     */
    @Override
    public final float remove(SolverVariable variable, boolean removeFromDefinition) {
        if (lastVariable == variable) {
            lastVariable = null;
        }
        if (head == -1) {
            return 0;
        }

        int current = head;
        int previous = -1;
        for (int i = 0; current != -1 && i < count; i++) {
            if (variableIds[current] == variable.id) {
                if (current == head) {
                    head = nextIndices[current];
                } else {
                    nextIndices[previous] = nextIndices[current];
                }

                if (removeFromDefinition) {
                    variable.removeFromRow(owner);
                }

                variable.usageCount--;
                count--;
                variableIds[current] = -1;

                // While full, tail moves to the freed slot so the next insert reuses it instead of
                // growing the arrays.
                if (full) {
                    tail = current; // so we can remove
                }
                return values[current];
            }
            previous = current;
            current = nextIndices[current];
        }

        return 0;
    }

    @Override
    public boolean hasVariable(SolverVariable variable) {
        if (head == -1) {
            return false;
        }
        int current = head;
        for (int i = 0; current != -1 && i < count; i++) {
            if (variableIds[current] == variable.id) {
                return true;
            }
            current = nextIndices[current];
        }
        return false;
    }

    /**
     * Linear scan; a variable that is not listed reads as 0.
     */
    @Override
    public final float get(SolverVariable variable) {
        int current = head;
        for (int i = 0; current != -1 && i < count; i++) {
            if (variableIds[current] == variable.id) {
                return values[current];
            }
            current = nextIndices[current];
        }
        return 0;
    }

    @Override
    public void divideByAmount(float amount) {
        int current = head;

        for (int i = 0; current != -1 && i < count; i++) {
            values[current] /= amount;
            current = nextIndices[current];
        }
    }

    /**
     * Lists the entries in list order, each as " -> value : variable".
     */
    @Override
    public String toString() {
        String str = "";
        int current = head;
        for (int i = 0; current != -1 && i < count; i++) {
            str += " -> ";
            str += values[current] + " : ";
            str += variableCache.indexedVariables[variableIds[current]];
            current = nextIndices[current];
        }
        return str;
    }

}
