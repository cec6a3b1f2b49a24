/*
 * Collects widgets for one orientation, measures them together in a LinearSystem, and lets groups
 * merge. measure adds the root and every member to the solver, runs Optimizer when there are
 * chains, solves, stores a snapshot per widget, and returns the root's span along the orientation.
 * transferTo copies members into another group and records its id. linkAndPrune later uses that id
 * to finish the merge and drops empty groups from a list.
 */
package launcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WidgetGroup {

    /**
     * Shared counter: each constructor call takes the next value, so ids follow creation order
     * starting at 0.
     */
    static int nextId;
    ArrayList<Widget> widgets = new ArrayList<>();
    int id = -1;
    boolean authoritative = false;
    /**
     * toString shows the values 0, 1 and 2 as Horizontal, Vertical and Both.
     */
    int orientation = 0;
    /**
     * Null until the first measure call, then replaced on each call.
     */
    ArrayList<WidgetSnapshot> measures = null;
    /**
     * Id of the group these widgets were last transferred to, or -1.
     */
    private int linkedId = -1;

    public WidgetGroup(int orientation) {
        id = nextId++;
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getId() {
        return id;
    }

    /**
     * Rejects a widget that contains already finds in the list, and returns whether the widget was
     * added.
     */
    public boolean addWidget(Widget widget) {
        if (widgets.contains((widget))) {
            return false;
        }
        widgets.add(widget);
        return true;
    }

    public void setAuthoritative(boolean authoritative) {
        this.authoritative = authoritative;
    }

    private String orientationName() {
        if (orientation == 0) return "Horizontal";
        if (orientation == 1) return "Vertical";
        if (orientation == 2) return "Both";
        return "Unknown";
    }

    @Override
    public String toString() {
        String output = orientationName() + " [" + id + "] <";
        for (Widget widget : widgets) {
            output += " " + widget.getDebugName();
        }
        output += " >";
        return output;
    }

    /**
     * Copies every member into group and stamps its horizontal group id for orientation 0, or its
     * vertical group id for any other value. This group's own list is left unchanged.
     */
    public void transferTo(int orientation, WidgetGroup group) {
        for (Widget widget : widgets) {
            group.addWidget(widget);
            if (orientation == 0) {
                widget.horizontalGroupId = group.getId();
            } else {
                widget.verticalGroupId = group.getId();
            }
        }
        linkedId = group.id;
    }

    public int measure(LinearSystem system, int orientation) {
        if (widgets.size() == 0) {
            return 0;
        }
        return measureWidgets(system, widgets, orientation);
    }

    private int measureWidgets(LinearSystem system, ArrayList<Widget> widgets, int orientation) {
        // The first widget's parent is taken as the root and cast to RootWidget; its edges give
        // the returned size.
        RootWidget rootWidget = (RootWidget) widgets.get(0).getParent();
        // Clears earlier rows before the root and the members are added.
        system.reset();
        rootWidget.addToSolver(system, false);
        for(int i = 0; i < widgets.size(); i++) {
            Widget widget = widgets.get(i);
            widget.addToSolver(system, false);
        }
        // The chain optimizer runs only for the measured axis, and only when the root counts
        // chains on it.
        if (orientation == 0 && rootWidget.horizontalChainCount > 0) {
            Optimizer.optimize(rootWidget, system, widgets, 0);
        }
        if (orientation == 1 && rootWidget.verticalChainCount > 0) {
            Optimizer.optimize(rootWidget, system, widgets, 1);
        }
        // A failed solve is printed, and the method continues, reading whatever values the system
        // then holds.
        try {
            system.solve();
        } catch (Exception e) {
            e.printStackTrace();
        }
        measures = new ArrayList<>();
        for(int i = 0; i < widgets.size(); i++) {
            Widget widget = widgets.get(i);
            WidgetSnapshot snapshot = new WidgetSnapshot(widget, system, orientation);
            measures.add(snapshot);
        }
        int size;
        // The size is the root's span on the axis, so left 0 and right 480 give 480; the system is
        // reset again right after reading.
        if (orientation == 0) {
            int left = system.getValue(rootWidget.left);
            int right = system.getValue(rootWidget.right);
            system.reset();
            size = right - left;
        } else {
            int top = system.getValue(rootWidget.top);
            int bottom = system.getValue(rootWidget.bottom);
            system.reset();
            size = bottom - top;
        }
        return size;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Uses the size taken before any transfer. A linked, non-empty group pushes its widgets into
     * every listed group with the linked id, and an empty group removes itself from groups.
     */
    public void linkAndPrune(ArrayList<WidgetGroup> groups) {
        int size = widgets.size();
        if (linkedId != -1 && size > 0) {
            for(int i = 0 ; i < groups.size(); i++) {
                WidgetGroup group = groups.get(i);
                if (linkedId == group.id) {
                    transferTo(orientation, group);
                }
            }
        }
        if (size == 0) {
            groups.remove(this);
        }
        return;
    }

    /**
     * Per-widget result of measure: all five edge values from the solver plus the orientation
     * measured. The weak reference does not keep the widget reachable.
     */
    class WidgetSnapshot {
        WeakReference<Widget> widgetRef;
        int left;
        int top;
        int right;
        int bottom;
        int baseline;
        int orientation;

        public WidgetSnapshot(Widget widget, LinearSystem system, int orientation) {
            this.widgetRef = new WeakReference<>(widget);
            this.left = system.getValue(widget.left);
            this.top = system.getValue(widget.top);
            this.right = system.getValue(widget.right);
            this.bottom = system.getValue(widget.bottom);
            this.baseline = system.getValue(widget.baseline);
            this.orientation = orientation;
        }

    }

}
