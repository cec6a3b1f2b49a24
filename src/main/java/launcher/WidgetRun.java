/*
 * Shared base for one axis of a widget's layout, owning the start and end anchors and the
 * dimension. It gives subclasses helpers to map a widget's connection anchors onto other runs'
 * anchors and to link anchors with margins or modes. Other helpers resolve a match-constraint size
 * and a centered position once both targets are known. Subclasses set everything up in
 * resolveDimension and finish the work in apply.
 */
package launcher;

public abstract class WidgetRun implements AppConfig2 {
    /**
     * Selects the rule in applyMatchConstraint: 0 fills the span, 1 caps it at maxValue, 2 uses a
     * percent of the parent, and 3 uses a ratio.
     */
    public int matchMode;
    Widget widget;
    DiskCache ctx;
    Dimension dimension = new Dimension(this);
    public int priority = 0;
    protected Widget.DimensionBehavior dimensionBehavior;
    /**
     * A run-level flag kept apart from dimension.resolved; isResolved returns it.
     */
    boolean resolved = false;
    public Anchor start = new Anchor(this);
    public Anchor end = new Anchor(this);
    /**
     * Set by subclasses; apply implementations switch on it.
     */
    protected RunPosition position = RunPosition.NONE;

    public WidgetRun(Widget widget) {
        this.widget = widget;
    }

    abstract void reset();

    abstract void invalidate();

    abstract boolean canResolve();

    /**
     * Default does nothing; subclasses override it.
     */
    @Override
    public void apply(AppConfig2 node) {
    }

    /**
     * Maps a connection's target onto the matching anchor of the owner's runs. Left and right map
     * to the horizontal start and end, top and bottom to the vertical ones, and baseline to the
     * vertical baseline. No target, or any other type, gives null.
     */
    protected final Anchor resolveAnchor(ConnectionAnchor connection) {
        ConnectionAnchor target = connection.target;
        if (target == null) {
            return null;
        }
        Widget owner = target.owner;
        Anchor resolved = null;
        switch (target.type) {
            case LEFT:
                resolved = owner.horizontalRun.start;
                break;
            case RIGHT:
                resolved = owner.horizontalRun.end;
                break;
            case TOP:
                resolved = owner.verticalRun.start;
                break;
            case BOTTOM:
                resolved = owner.verticalRun.end;
                break;
            case BASELINE:
                resolved = owner.verticalRun.baseline;
                break;
        }
        return resolved;
    }

    /**
     * Hooks with empty bodies; VerticalRun's START and END cases call them without overriding
     * them.
     */
    protected void applyStart(AppConfig2 node) {
    }

    protected void applyEnd(AppConfig2 node) {
    }

    /**
     * Needs both targets resolved, otherwise it returns. Start margins are added and end margins
     * subtracted, so targets at 0 and 500 with margins of 20 give the span 20 to 480, a total of
     * 460. A dimension equal to the span fills it. Otherwise the slack is split by bias: height
     * 160 with bias 0.25 places start at (int)(20 + 0.5 + 75) = 95 and end at 255. When both ends
     * share a target, the margins are dropped and the bias is 0.5.
     */
    protected void applyCentered(AppConfig2 node, ConnectionAnchor startConnection, ConnectionAnchor endConnection, int orientation) {
        Anchor startAnchor = resolveAnchor(startConnection);
        Anchor endAnchor = resolveAnchor(endConnection);
        if (startAnchor == null || endAnchor == null || !startAnchor.resolved || !endAnchor.resolved) {
            return;
        }
        int startVal = startAnchor.value + startConnection.getMargin();
        int endVal = endAnchor.value - endConnection.getMargin();
        int totalDimension = endVal - startVal;
        if (!dimension.resolved && dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT) {
            applyMatchConstraint(orientation, totalDimension);
        }
        if (!dimension.resolved) {
            return;
        }
        if (dimension.value == totalDimension) {
            start.resolve(startVal);
            end.resolve(endVal);
            return;
        }
        float bias;
        if (orientation == 0) {
            bias = widget.getHorizontalBias();
        } else {
            bias = widget.getVerticalBias();
        }
        if (startAnchor == endAnchor) {
            startVal = startAnchor.value;
            endVal = endAnchor.value;
            bias = 0.5f;
        }
        int remaining = endVal - startVal - dimension.value;
        int offset = (int) (startVal + 0.5f + (remaining * bias));
        start.resolve(offset);
        end.resolve(start.value + dimension.value);
    }

    /**
     * Resolves the size by matchMode. Mode 0 clamps the span, and mode 1 takes the smaller of the
     * clamped maxValue and the span. Mode 2 takes the parent run's size times the percent,
     * clamped. Mode 3 uses the opposite run's size and the ratio. Any other mode, or missing
     * inputs, leaves the dimension unresolved.
     */
    private void applyMatchConstraint(int orientation, int totalDimension) {
        switch (matchMode) {
            case 0:
                int clamped = clampDimension(totalDimension, orientation);
                dimension.resolve(clamped);
                break;
            case 1:
                int clampedMax = clampDimension(dimension.maxValue, orientation);
                dimension.resolve(Math.min(clampedMax, totalDimension));
                break;
            case 2:
                Widget parent = widget.getParent();
                if (parent != null) {
                    WidgetRun parentRun;
                    if (orientation == 0) {
                        parentRun = parent.horizontalRun;
                    } else {
                        parentRun = parent.verticalRun;
                    }
                    if (parentRun.dimension.resolved) {
                        float percent;
                        if (orientation == 0) {
                            percent = widget.horizontalMatchPercent;
                        } else {
                            percent = widget.verticalMatchPercent;
                        }
                        int resolved = (int) (parentRun.dimension.value * percent + 0.5f);
                        dimension.resolve(clampDimension(resolved, orientation));
                    }
                }
                break;
            case 3:
                // When both axes are ratio-bound, neither side can be derived from the other, so
                // nothing is resolved.
                if (widget.horizontalRun.dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT &&
                        widget.horizontalRun.matchMode == 3 &&
                        widget.verticalRun.dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT &&
                        widget.verticalRun.matchMode == 3) {
                    break;
                }
                WidgetRun oppositeRun;
                if (orientation == 0) {
                    oppositeRun = widget.verticalRun;
                } else {
                    oppositeRun = widget.horizontalRun;
                }
                if (oppositeRun.dimension.resolved) {
                    float ratio = widget.getDimensionRatio();
                    int dim;
                    // Height divides by the ratio and width multiplies: ratio 2 turns width 300
                    // into height 150, and height 150 into width 300.
                    if (orientation == 1) {
                        dim = (int) (oppositeRun.dimension.value / ratio + 0.5f);
                    } else {
                        dim = (int) (ratio * oppositeRun.dimension.value + 0.5f);
                    }
                    dimension.resolve(dim);
                }
                break;
        }
    }

    /**
     * With a positive max the result is the smaller of max and dimension; otherwise it is at least
     * the min. For example, min 10, max 0 and dimension 5 give 10, while max 50 and dimension 80
     * give 50.
     */
    protected final int clampDimension(int dimension, int orientation) {
        if (orientation == 0) {
            int max = widget.horizontalMax;
            int min = Math.max(widget.horizontalMin, dimension);
            if (max > 0) {
                min = Math.min(max, dimension);
            }
            if (min != dimension) {
                return min;
            }
            return dimension;
        }
        int max = widget.verticalMax;
        int min = Math.max(widget.verticalMin, dimension);
        if (max > 0) {
            min = Math.min(max, dimension);
        }
        if (min != dimension) {
            return min;
        }
        return dimension;
    }

    /**
     * Works like resolveAnchor but picks the horizontal or vertical run by orientation. Type
     * ordinals 1 and 2 give that run's start and 3 and 4 its end; any other ordinal, or no target,
     * gives null.
     */
    protected final Anchor resolveTarget(ConnectionAnchor target, int orientation) {
        Anchor resolved = null;
        ConnectionAnchor anchor = target.target;
        if (anchor == null) {
            return null;
        }
        Widget owner = anchor.owner;
        WidgetRun run;
        if (orientation == 0) {
            run = owner.horizontalRun;
        } else {
            run = owner.verticalRun;
        }
        // Picks the run's start or end by the connection type's position in its enum
        switch (anchor.type.ordinal()) {
            case 1:
            case 2:
                resolved = run.start;
                break;
            case 3:
            case 4:
                resolved = run.end;
                break;
        }
        return resolved;
    }

    abstract void resolveDimension();

    /**
     * Each anchor holds a single margin, so the latest connect on start sets it; end records start
     * as a dependent.
     */
    protected final void connect(Anchor start, Anchor end, int margin) {
        start.targets.add(end);
        start.margin = margin;
        end.dependents.add(start);
    }

    /**
     * Start targets both end and this run's own dimension. It is registered as a dependent of end
     * and of the given Dimension, which is stored on start together with the mode.
     */
    protected final void connectWithMode(Anchor start, Anchor end, int mode, Dimension barrier) {
        start.targets.add(end);
        start.targets.add(dimension);
        start.mode = mode;
        start.barrier = barrier;
        end.dependents.add(start);
        barrier.dependents.add(start);
    }

    abstract void updateParent();

    /**
     * Returns 0 until the dimension resolves.
     */
    public long getResolvedSize() {
        if (dimension.resolved) {
            return dimension.value;
        }
        return 0;
    }

    public boolean isResolved() {
        return resolved;
    }

    /**
     * NONE until a subclass picks a placement; in VerticalRun, CENTER sends apply to
     * applyCentered.
     */
    enum RunPosition {
        NONE, START, END, CENTER
    }
}
