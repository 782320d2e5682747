package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of alternative options (size, milk...) of which the user picks between minAmount and
 * maxAmount, holding the current selection. selectedChoices holds indexes into choices; a choice
 * with maxAmount above 1 is a counter and appears once per unit. The choice with id "-1" stands
 * for "nothing" and is never selected together with other choices. name is the title of a group
 * rebuilt from order history, which has no choices.
 */
@JsonObject
public class GroupModifier implements Parcelable {

    /**
     * Choice id of the "nothing" option.
     */
    static final String NOTHING_CHOICE_ID = "-1";

    // addChoice results: the choice was added; the limit is reached and nothing changed; a
    // choice was removed or replaced; nothing changed.
    private static final int CHOICE_ADDED = 1;
    private static final int CHOICE_LIMIT_REACHED = 2;
    private static final int CHOICE_REMOVED = 3;
    private static final int CHOICE_UNCHANGED = 0;

    @JsonField(name = "modifier_id")
    private String modifierId;
    @JsonField
    private String title;
    @JsonField
    private String name;
    @JsonField
    public List<Choice> choices;
    @JsonField
    private boolean required;
    @JsonField(name = "min_value")
    private int minAmount;
    @JsonField(name = "max_value")
    private int maxAmount;
    /**
     * The single selected index of older data, used only while selectedChoices is empty.
     */
    @JsonField(name = "selected_choice")
    private int selectedChoice;
    /**
     * Null until Menu.setDefaultGroupModifier gives the group its starting selection.
     */
    @JsonField(name = "selected_choices")
    private List<Integer> selectedChoices;

    public GroupModifier() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected GroupModifier(Parcel in) {
        modifierId = in.readString();
        title = in.readString();
        name = in.readString();
        choices = in.createTypedArrayList(Choice.CREATOR);
        required = in.readByte() != 0;
        minAmount = in.readInt();
        maxAmount = in.readInt();
        selectedChoice = in.readInt();
        // -1 marks a null list, otherwise the size followed by the indexes.
        int size = in.readInt();
        if (size >= 0) {
            selectedChoices = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                selectedChoices.add(in.readInt());
            }
        }
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    /**
     * Same as getModifierId.
     */
    public String getId() {
        return modifierId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    /**
     * The first selected index, or the stored single index while nothing is in selectedChoices.
     */
    public int getSelectedChoice() {
        if (selectedChoices != null && !selectedChoices.isEmpty() && selectedChoices.get(0) != null) {
            return selectedChoices.get(0);
        }
        return selectedChoice;
    }

    public void setSelectedChoice(int selectedChoice) {
        this.selectedChoice = selectedChoice;
    }

    public List<Integer> getSelectedChoices() {
        return selectedChoices;
    }

    public void setSelectedChoices(List<Integer> selectedChoices) {
        this.selectedChoices = selectedChoices;
    }

    public boolean isPositionSelected(int position) {
        return selectedChoices != null && selectedChoices.contains(position);
    }

    /**
     * Applies a tap (or a plus press) on the choice at position and returns what happened:
     * CHOICE_ADDED (1) or CHOICE_REMOVED (3) when the selection changed, CHOICE_LIMIT_REACHED (2)
     * when maxAmount (or a counter choice's own max) is already reached, CHOICE_UNCHANGED (0)
     * otherwise. The "nothing" choice clears every other one. In a group with maxAmount 1 a tap
     * replaces the selection. In a larger group a tick choice toggles, and a counter choice
     * (Choice.maxAmount above 1) adds one more unit and its count follows the units selected.
     */
    public int addChoice(int position) {
        if (choices == null || position < 0 || position >= choices.size()) {
            return CHOICE_UNCHANGED;
        }
        if (selectedChoices == null) {
            selectedChoices = new ArrayList<>();
        }
        Choice choice = choices.get(position);

        if (NOTHING_CHOICE_ID.equals(choice.getId())) {
            if (selectedChoices.size() == 1 && Integer.valueOf(position).equals(selectedChoices.get(0))) {
                return CHOICE_UNCHANGED;
            }
            boolean hadChoices = !selectedChoices.isEmpty();
            clearSelection();
            selectedChoices.add(position);
            return hadChoices ? CHOICE_REMOVED : CHOICE_ADDED;
        }

        int nothingIndex = indexOfNothing();
        boolean nothingSelected = nothingIndex >= 0 && selectedChoices.contains(nothingIndex);
        // The "nothing" choice does not count towards the limits.
        int selectedCount = selectedChoices.size() - (nothingSelected ? 1 : 0);

        if (maxAmount <= 1) {
            if (selectedCount == 1 && selectedChoices.contains(position)) {
                return CHOICE_UNCHANGED;
            }
            boolean hadChoices = !selectedChoices.isEmpty();
            clearSelection();
            selectedChoices.add(position);
            choice.setCount(1);
            return hadChoices ? CHOICE_REMOVED : CHOICE_ADDED;
        }

        if (choice.getMaxAmount() > 1) {
            int units = unitsOf(position);
            if (selectedCount >= maxAmount || units >= choice.getMaxAmount()) {
                return CHOICE_LIMIT_REACHED;
            }
            removeNothing(nothingIndex);
            selectedChoices.add(position);
            choice.setCount(units + 1);
            return CHOICE_ADDED;
        }

        if (selectedChoices.contains(position)) {
            removeAll(position);
            choice.setCount(0);
            if (selectedChoices.isEmpty() && nothingIndex >= 0) {
                selectedChoices.add(nothingIndex);
            }
            return CHOICE_REMOVED;
        }
        if (selectedCount >= maxAmount) {
            return CHOICE_LIMIT_REACHED;
        }
        removeNothing(nothingIndex);
        selectedChoices.add(position);
        choice.setCount(1);
        return CHOICE_ADDED;
    }

    private int indexOfNothing() {
        for (int i = 0; i < choices.size(); i++) {
            if (NOTHING_CHOICE_ID.equals(choices.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private int unitsOf(int position) {
        int units = 0;
        for (Integer index : selectedChoices) {
            if (index != null && index == position) {
                units++;
            }
        }
        return units;
    }

    private void removeAll(int position) {
        for (int i = selectedChoices.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(position).equals(selectedChoices.get(i))) {
                selectedChoices.remove(i);
            }
        }
    }

    private void removeNothing(int nothingIndex) {
        if (nothingIndex >= 0) {
            removeAll(nothingIndex);
        }
    }

    /**
     * Empties the selection and resets the counts of the choices that were in it.
     */
    private void clearSelection() {
        for (Integer index : selectedChoices) {
            if (index != null && index >= 0 && index < choices.size()) {
                choices.get(index).setCount(0);
            }
        }
        selectedChoices.clear();
    }

    @Override
    public String toString() {
        return "GroupModifier{modifierId='" + modifierId + "', title='" + title + "', selectedChoices=" + selectedChoices + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modifierId);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeTypedList(choices);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeInt(minAmount);
        dest.writeInt(maxAmount);
        dest.writeInt(selectedChoice);
        if (selectedChoices == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(selectedChoices.size());
            for (Integer index : selectedChoices) {
                dest.writeInt(index);
            }
        }
    }

    public static final Creator<GroupModifier> CREATOR = new Creator<GroupModifier>() {
        @Override
        public GroupModifier createFromParcel(Parcel in) {
            return new GroupModifier(in);
        }

        @Override
        public GroupModifier[] newArray(int size) {
            return new GroupModifier[size];
        }
    };
}
