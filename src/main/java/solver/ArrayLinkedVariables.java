/*
 * Keeps one row's nonzero coefficients as a singly linked list threaded through three parallel
 * arrays (variable id, coefficient, next slot), with the list kept in ascending variable id order.
 * Inserts walk the list to find both an existing entry and the insertion point, then pick a free
 * slot, growing the arrays by doubling when none is left. Each insertion or removal also updates
 * the variable's usage count and row membership through addToRow and removeFromRow. Positional
 * reads such as getVariable and getValueAt walk from the head, so index means list position, not
 * slot.
 */
package solver;

import java.util.Arrays;

/**
 * Stores the variables and coefficients of a row as a linked list over parallel arrays,
 * ordered by variable id.
 */
public class ArrayLinkedVariables implements ArrayRow.Variables {

    /**
     * Coefficients whose magnitude is below this are treated as zero by addValue.
     */
    private static float epsilon = 0.001f;
    int currentSize = 0;
    /**
     * Slot-indexed variable ids; remove writes -1 into a slot to mark it free for reuse.
     */
    private int arrayIndices[];
    /**
     * Slot of the first list entry, or -1 when the list is empty.
     */
    private int mHead = -1;
    /**
     * Highest slot handed out so far; once wrapped, it instead holds the most recently freed slot
     * so the next insert can reuse it.
     */
    private int mLast = -1;

    /**
     * Set once slots reach the end of the arrays, after which new entries reuse freed slots
     * instead of appending.
     */
    private boolean wrapped = false;
    private int arraySize = 8;
    private final ArrayRow mRow;
    protected final Cache mCache;
    private SolverVariable mCandidate = null;

    private float mArrayValues[];
    /**
     * Slot of the next entry for each slot, with -1 ending the list.
     */
    private int[]mArrayNextIndices;

    @Override
    public boolean contains(SolverVariable variable) {
        if (mHead == -1) {
            return false;
        } else {
            int current = mHead;
            // The walk also stops after currentSize steps, so a stale next link cannot run it past
            // the live entries.
            for (int i = 0; current != -1 && i < currentSize; i++) {
                if (arrayIndices[current] == variable.id) {
                    return true;
                }
                current = mArrayNextIndices[current];
            }
        }
        return false;
    }

    ArrayLinkedVariables(ArrayRow arrayRow, Cache cache) {
        mRow = arrayRow;
        mCache = cache;
        arrayIndices = new int[arraySize];
        mArrayNextIndices = new int[arraySize];
        mArrayValues = new float[arraySize];
    }

    @Override
    public final float get(SolverVariable v) {
        int current = mHead;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            if (arrayIndices[current] == v.id) {
                return mArrayValues[current];
            }
            current = mArrayNextIndices[current];
        }
        // An absent variable reads as 0, which matches put treating 0 as removal.
        return 0;
    }

    @Override
    public int size() {
        return currentSize;
    }

    @Override
    public final void clear() {
        int current = mHead;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            // Variables are looked up by id in the shared cache; a null entry is skipped rather
            // than detached.
            SolverVariable v = mCache.solverVariables[arrayIndices[current]];
            if (v != null) {
                v.removeFromRow(mRow);
            }
            current = mArrayNextIndices[current];
        }
        mHead = -1;
        mLast = -1;
        wrapped = false;
        currentSize = 0;
    }

    @Override
    public final void put(SolverVariable variable, float value) {
        // A zero coefficient means the variable leaves the row, so it is removed instead of
        // stored.
        if (value == 0) {
            remove(variable, true);
            return;
        }

        int index = -1; // first empty index, if available

        // An empty list always restarts at slot 0.
        if (mHead == -1) {
            mHead = 0;
            mArrayValues[mHead] = value;
            arrayIndices[mHead] = variable.id;
            mArrayNextIndices[mHead] = -1;
            variable.usageCount++;
            variable.addToRow(mRow);
            currentSize++;
            if (!wrapped) {
                mLast++;
                if (mLast >= arrayIndices.length) {
                    wrapped = true;
                    mLast = arrayIndices.length - 1;
                }
            }
            return;
        }

        int current = mHead;
        int previous = -1;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            if (arrayIndices[current] == variable.id) {
                mArrayValues[current] = value;
                return;
            }

            // Because the list is sorted, previous ends as the last entry with a smaller id;
            // inserting id 7 into 2, 5, 9 leaves previous at the slot holding 5.
            if (arrayIndices[current] < variable.id) {
                previous = current;
            }

            current = mArrayNextIndices[current];
        }

        // Normally the next unused slot at the end; when wrapped, the last freed slot is tried
        // first, and failing that a full scan is forced.
        index = mLast + 1;
        if (wrapped) {
            if (arrayIndices[mLast] == -1) {
                index = mLast;
            } else {
                index = arrayIndices.length;
            }
        }

        if (index >= arrayIndices.length) {
            // Scan for a slot freed by remove only if fewer entries than slots exist.
            if (currentSize < arrayIndices.length) {
                for (int i = 0; i < arrayIndices.length; i++) {
                    if (arrayIndices[i] == -1) {
                        index = i;
                        break;
                    }
                }
            }
        }

        // No free slot: double the arrays and use the first new slot, e.g. length 8 becomes 16,
        // the entry goes in slot 8, and mLast ends at 8.
        if (index >= arrayIndices.length) {
            index = arrayIndices.length;
            arraySize *= 2;
            wrapped = false;
            mLast = index - 1;
            mArrayValues = Arrays.copyOf(mArrayValues, arraySize);
            arrayIndices = Arrays.copyOf(arrayIndices, arraySize);
            mArrayNextIndices = Arrays.copyOf(mArrayNextIndices, arraySize);
        }
        arrayIndices[index] = variable.id;
        mArrayValues[index] = value;
        // Link after the smaller-id entry, or become the new head when every existing id is
        // larger.
        if (previous != -1) {
            mArrayNextIndices[index] = mArrayNextIndices[previous];
            mArrayNextIndices[previous] = index;
        } else {
            mArrayNextIndices[index] = mHead;
            mHead = index;
        }

        variable.usageCount++;
        variable.addToRow(mRow);
        currentSize++;
        if (!wrapped) {
            mLast++;
        }
        // A full array means the next insert cannot append, so switch to slot reuse.
        if (currentSize >= arrayIndices.length) {
            wrapped = true;
        }
        if (mLast >= arrayIndices.length) {
            wrapped = true;
            mLast = arrayIndices.length - 1;
        }
    }

    @Override
    public SolverVariable getVariable(int index) {
        int current = mHead;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            if (i == index) {
                return mCache.solverVariables[arrayIndices[current]];
            }
            current = mArrayNextIndices[current];
        }
        return null;
    }

    @Override
    public float updateFromRow(ArrayRow arrayRow, boolean removeFromDefinition) {
        float value = get(arrayRow.variable);
        remove(arrayRow.variable, removeFromDefinition);
        ArrayRow.Variables variables = arrayRow.variables;
        int count = variables.size();
        for (int i = 0; i < count; i++) {
            SolverVariable v = variables.getVariable(i);
            float amount = variables.get(v);
            addValue(v, amount * value, removeFromDefinition);
        }
        return value;
    }

    @Override
    public final float remove(SolverVariable v, boolean removeFromDefinition) {
        if (mCandidate == v) {
            mCandidate = null;
        }
        if (mHead == -1) {
            return 0;
        }
        int current = mHead;
        int previous = -1;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            if (arrayIndices[current] == v.id) {
                // Unlink by pointing the head or the predecessor past this slot.
                if (current == mHead) {
                    mHead = mArrayNextIndices[current];
                } else {
                    mArrayNextIndices[previous] = mArrayNextIndices[current];
                }
                if (removeFromDefinition) {
                    v.removeFromRow(mRow);
                }
                v.usageCount--;
                currentSize--;
                // Marks the slot free so the insert scan can find it.
                arrayIndices[current] = -1;
                // When wrapped, the next insert reuses this freed slot directly.
                if (wrapped) {
                    mLast = current;
                }
                // Returns the removed coefficient, or 0 below when the variable was absent.
                return mArrayValues[current];
            }
            previous = current;
            current = mArrayNextIndices[current];
        }
        return 0;
    }

    @Override
    public void invert() {
        int current = mHead;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            mArrayValues[current] *= -1;
            current = mArrayNextIndices[current];
        }
    }

    @Override
    public float getValueAt(int index) {
        int current = mHead;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            if (i == index) {
                return mArrayValues[current];
            }
            current = mArrayNextIndices[current];
        }
        return 0;
    }

    @Override
    public void addValue(SolverVariable variable, float value, boolean removeFromDefinition) {
        // Additions within ±0.001 are ignored outright.
        if (value > -epsilon && value < epsilon) {
            return;
        }

        int index = -1; // first empty index, if available

        if (mHead == -1) {
            mHead = 0;
            mArrayValues[mHead] = value;
            arrayIndices[mHead] = variable.id;
            mArrayNextIndices[mHead] = -1;
            variable.usageCount++;
            variable.addToRow(mRow);
            currentSize++;
            if (!wrapped) {
                mLast++;
                if (mLast >= arrayIndices.length) {
                    wrapped = true;
                    mLast = arrayIndices.length - 1;
                }
            }
            return;
        }

        int current = mHead;
        int previous = -1;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            if (arrayIndices[current] == variable.id) {
                mArrayValues[current] += value;
                // A sum that falls within ±0.001 cancels the term: e.g. 0.5 plus −0.4995 leaves
                // 0.0005, so the entry is zeroed and unlinked.
                if (mArrayValues[current] > -epsilon && mArrayValues[current] < epsilon) {
                    mArrayValues[current] = 0;
                    if (current == mHead) {
                        mHead = mArrayNextIndices[current];
                    } else {
                        mArrayNextIndices[previous] = mArrayNextIndices[current];
                    }
                    if (removeFromDefinition) {
                        variable.removeFromRow(mRow);
                    }
                    if (wrapped) {
                        mLast = current;
                    }

                    variable.usageCount--;
                    currentSize--;
                }
                return;
            }

            if (arrayIndices[current] < variable.id) {
                previous = current;
            }

            current = mArrayNextIndices[current];
        }

        // From here on, slot choice and sorted linking follow the same steps as put.
        index = mLast + 1;
        if (wrapped) {
            if (arrayIndices[mLast] == -1) {
                index = mLast;
            } else {
                index = arrayIndices.length;
            }
        }

        if (index >= arrayIndices.length) {
            if (currentSize < arrayIndices.length) {
                for (int i = 0; i < arrayIndices.length; i++) {
                    if (arrayIndices[i] == -1) {
                        index = i;
                        break;
                    }
                }
            }
        }

        if (index >= arrayIndices.length) {
            index = arrayIndices.length;
            arraySize *= 2;
            wrapped = false;
            mLast = index - 1;
            mArrayValues = Arrays.copyOf(mArrayValues, arraySize);
            arrayIndices = Arrays.copyOf(arrayIndices, arraySize);
            mArrayNextIndices = Arrays.copyOf(mArrayNextIndices, arraySize);
        }
        arrayIndices[index] = variable.id;
        mArrayValues[index] = value;
        if (previous != -1) {
            mArrayNextIndices[index] = mArrayNextIndices[previous];
            mArrayNextIndices[previous] = index;
        } else {
            mArrayNextIndices[index] = mHead;
            mHead = index;
        }

        variable.usageCount++;
        variable.addToRow(mRow);
        currentSize++;
        if (!wrapped) {
            mLast++;
        }
        if (mLast >= arrayIndices.length) {
            wrapped = true;
            mLast = arrayIndices.length - 1;
        }
    }

    @Override
    public void divideByAmount(float amount) {
        int current = mHead;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            mArrayValues[current] /= amount;
            current = mArrayNextIndices[current];
        }
    }

    @Override
    public String toString() {
        String str = "";
        int current = mHead;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            str += " -> ";
            str += mArrayValues[current] + " : ";
            str += mCache.solverVariables[arrayIndices[current]];
            current = mArrayNextIndices[current];
        }
        return str;
    }
}
