/*
 * Handles the vertical axis of a widget in a dependency-driven layout pass. resolveDimension runs
 * first: it reads the widget's height behavior and its top, bottom and baseline connections. It
 * then either links the start, end and baseline anchors to other runs' anchors by offsets or
 * registers dependencies for the dimension. apply runs as those inputs resolve, computing the
 * height and placing start and end. updateParent finally copies the resolved top into the widget.
 * All steps share the start, end, dimension and position state inherited from WidgetRun.
 */
package launcher;

public class VerticalRun extends WidgetRun {

    /**
     * A third anchor besides start and end; resolveDimension links it either to start by the
     * barrier margin or to a baseline target.
     */
    public Anchor baseline = new Anchor(this);
    /**
     * Created only in resolveDimension when the widget reports a barrier, and then passed to
     * connectWithMode as the Dimension the baseline depends on; otherwise it stays null.
     */
    Dimension barrier = null;

    /**
     * Tags each anchor with its side and sets priority to 1, above WidgetRun's default of 0.
     */
    public VerticalRun(Widget widget) {
        super(widget);
        start.side = Anchor.Side.TOP;
        end.side = Anchor.Side.BOTTOM;
        baseline.side = Anchor.Side.BASELINE;
        priority = 1;
    }

    @Override
    public String toString() {
        return "VerticalRun " + widget.getDebugName();
    }

    /**
     * A match-constraint height counts as resolvable only in vertical match mode 0, where it fills
     * the span between its targets; every other behavior answers true.
     */
    @Override
    boolean canResolve() {
        if (dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT) {
            return widget.verticalMatchMode == 0;
        }
        return true;
    }

    /**
     * Full reset: it drops ctx, resets all three anchors and the dimension, and clears the run's
     * own resolved flag.
     */
    @Override
    void reset() {
        ctx = null;
        start.reset();
        end.reset();
        baseline.reset();
        dimension.reset();
        resolved = false;
    }

    /**
     * Lighter than reset: ctx is kept and the dimension is not reset, only its resolved flag
     * cleared, while each anchor is reset and explicitly marked unresolved.
     */
    @Override
    void invalidate() {
        resolved = false;
        start.reset();
        start.resolved = false;
        end.reset();
        end.resolved = false;
        baseline.reset();
        baseline.resolved = false;
        dimension.resolved = false;
    }

    /**
     * The position chosen in resolveDimension picks the path. CENTER hands the work to
     * applyCentered with the top and bottom connections and returns, so the steps below run only
     * for the other positions.
     */
    @Override
    public void apply(AppConfig2 node) {
        switch (position) {
            case START:
                applyStart(node);
                break;
            case END:
                applyEnd(node);
                break;
            case CENTER:
                applyCentered(node, widget.top, widget.bottom, 1);
                return;
        }
        // Tries to settle a match-constraint height before placing the ends. Mode 2 takes a share
        // of the parent's resolved height: parent 400 and percent 0.25 give (int)(100 + 0.5) =
        // 100. Mode 3 derives the height from the resolved width and the ratio.
        if (dimension.ready && !dimension.resolved && dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT) {
            switch (widget.verticalMatchMode) {
                case 2: {
                    Widget parent = widget.getParent();
                    if (parent != null && parent.verticalRun.dimension.resolved) {
                        float percent = widget.verticalMatchPercent;
                        int dimension = (int) (parent.verticalRun.dimension.value * percent + 0.5f);
                        this.dimension.resolve(dimension);
                    }
                    break;
                }
                case 3:
                    if (widget.horizontalRun.dimension.resolved) {
                        int dimensionRatioSide = widget.getDimensionRatioSide();
                        int size = 0;
                        // Side 0 multiplies the width by the ratio, while sides -1 and 1 divide by
                        // it: width 200 and ratio 2 give 400 for side 0 and 100 for the others.
                        // Any other side leaves size at 0, and the dimension is still resolved
                        // with that value.
                        switch (dimensionRatioSide) {
                            case -1:
                                size = (int) (widget.horizontalRun.dimension.value / widget.getDimensionRatio() + 0.5f);
                                break;
                            case 0:
                                size = (int) (widget.horizontalRun.dimension.value * widget.getDimensionRatio() + 0.5f);
                                break;
                            case 1:
                                size = (int) (widget.horizontalRun.dimension.value / widget.getDimensionRatio() + 0.5f);
                                break;
                        }
                        dimension.resolve(size);
                    }
                    break;
            }
        }
        // Placement waits until both ends are ready, and nothing is done when start, end and
        // dimension are all resolved already.
        if (start.ready && end.ready) {
            if (!start.resolved || !end.resolved || !dimension.resolved) {
                // The height stretches between the first targets when it is match-constraint,
                // outside a styled chain, and without direct margins. End margins are stored
                // negated, so a top target of 100 with margin 8 and a bottom target of 500 with
                // margin -8 give start 108, end 492 and height 384.
                if (!dimension.resolved && dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT && widget.verticalChainStyle == 0 && !widget.hasDirectMargins()) {
                    Anchor startTarget = start.targets.get(0);
                    Anchor endTarget = end.targets.get(0);
                    int startPos = startTarget.value + start.margin;
                    int endPos = endTarget.value + end.margin;
                    start.resolve(startPos);
                    end.resolve(endPos);
                    dimension.resolve(endPos - startPos);
                    return;
                }
                // Match mode 1 takes the available span but no more than maxValue: a span of 300
                // with maxValue 250 resolves to 250. Start and end are left for the bias step
                // below.
                if (!dimension.resolved && dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT && this.matchMode == 1 && start.targets.size() > 0 && end.targets.size() > 0) {
                    Anchor startTarget = start.targets.get(0);
                    Anchor endTarget = end.targets.get(0);
                    int startPos = startTarget.value + start.margin;
                    int endPos = endTarget.value + end.margin;
                    if (endPos - startPos < dimension.maxValue) {
                        dimension.resolve(endPos - startPos);
                    } else {
                        dimension.resolve(dimension.maxValue);
                    }
                }
                // Without a height the ends cannot be placed, so this call stops here.
                if (!dimension.resolved) {
                    return;
                }
                // Spreads the free space by the vertical bias. Targets at 0 and 300 with zero
                // margins, height 100 and bias 0.3 give slack 200, start (int)(0 + 0.5 + 60) = 60
                // and end 160. When both ends point at the same anchor, the margins are dropped
                // and the bias is forced to 0.5.
                if (start.targets.size() > 0 && end.targets.size() > 0) {
                    Anchor startTarget = start.targets.get(0);
                    Anchor endTarget = end.targets.get(0);
                    int startPos = startTarget.value + start.margin;
                    int endPos = endTarget.value + end.margin;
                    float verticalBias = widget.getVerticalBias();
                    if (startTarget == endTarget) {
                        startPos = startTarget.value;
                        endPos = endTarget.value;
                        verticalBias = 0.5f;
                    }
                    int dimension = endPos - startPos - this.dimension.value;
                    start.resolve((int) (startPos + 0.5f + ((float) dimension) * verticalBias));
                    end.resolve(start.value + this.dimension.value);
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Wires this run into the graph. A fixed height resolves the dimension first, and that choice
     * steers the method into one of two branches. With a known height the anchors are linked by
     * plain offsets; otherwise the dimension and anchors get dependencies that apply settles
     * later.
     */
    @Override
    void resolveDimension() {
        if (widget.verticalFixed) {
            dimension.resolve(widget.getHeight());
        }
        // The behavior is read here only while the height is unknown; the else-if below sees the
        // value stored by an earlier call.
        if (!dimension.resolved) {
            dimensionBehavior = widget.getVerticalBehavior();
            if (widget.hasBarrier()) {
                barrier = new Barrier(this);
            }
            if (dimensionBehavior != Widget.DimensionBehavior.MATCH_CONSTRAINT) {
                // A match-parent height inside a fixed-height parent resolves at once: parent 600
                // with margins 10 and 20 gives 570. Start and end are tied to the parent's ends by
                // those margins.
                if (dimensionBehavior == Widget.DimensionBehavior.MATCH_PARENT) {
                    Widget parent = widget.getParent();
                    if (parent != null) {
                        if (parent.getVerticalBehavior() == Widget.DimensionBehavior.FIXED) {
                            int height = parent.getHeight() - widget.top.getMargin() - widget.bottom.getMargin();
                            connect(start, parent.verticalRun.start, widget.top.getMargin());
                            connect(end, parent.verticalRun.end, -widget.bottom.getMargin());
                            dimension.resolve(height);
                            return;
                        }
                    }
                }
                // A fixed height takes the widget's current height; any other behavior leaves the
                // dimension unresolved at this point.
                if (dimensionBehavior == Widget.DimensionBehavior.FIXED) {
                    dimension.resolve(widget.getHeight());
                }
            }
        } else if (dimensionBehavior == Widget.DimensionBehavior.MATCH_PARENT) {
            // When the height is already known and the stored behavior is match parent, only the
            // ties to a fixed-height parent's ends are added, and the method returns.
            Widget parent = widget.getParent();
            if (parent != null) {
                if (parent.getVerticalBehavior() == Widget.DimensionBehavior.FIXED) {
                    connect(start, parent.verticalRun.start, widget.top.getMargin());
                    connect(end, parent.verticalRun.end, -widget.bottom.getMargin());
                    return;
                }
            }
        }

        // Known height: each case below places the ends by fixed offsets. The connection at index
        // 2 of anchors feeds start, index 3 feeds end, and index 4 feeds baseline.
        if (dimension.resolved && widget.verticalFixed) {
            if (widget.anchors[2].target != null && widget.anchors[3].target != null) {
                // With direct margins only the margins are recorded, and no target is linked.
                if (widget.hasDirectMargins()) {
                    start.margin = widget.anchors[2].getMargin();
                    end.margin = -widget.anchors[3].getMargin();
                } else {
                    Anchor startTarget = resolveAnchor(widget.anchors[2]);
                    if (startTarget != null) {
                        connect(start, startTarget, widget.anchors[2].getMargin());
                    }
                    Anchor endTarget = resolveAnchor(widget.anchors[3]);
                    if (endTarget != null) {
                        connect(end, endTarget, -widget.anchors[3].getMargin());
                    }
                    start.deferred = true;
                    end.deferred = true;
                }
                // The baseline follows start by the barrier margin.
                if (widget.hasBarrier()) {
                    connect(baseline, start, widget.getBarrierMargin());
                }
            } else if (widget.anchors[2].target != null) {
                Anchor startTarget = resolveAnchor(widget.anchors[2]);
                if (startTarget != null) {
                    connect(start, startTarget, widget.anchors[2].getMargin());
                    connect(end, start, dimension.value);
                    if (widget.hasBarrier()) {
                        connect(baseline, start, widget.getBarrierMargin());
                    }
                }
            } else if (widget.anchors[3].target != null) {
                Anchor endTarget = resolveAnchor(widget.anchors[3]);
                if (endTarget != null) {
                    connect(end, endTarget, -widget.anchors[3].getMargin());
                    connect(start, end, -dimension.value);
                }
                if (widget.hasBarrier()) {
                    connect(baseline, start, widget.getBarrierMargin());
                }
            } else if (widget.anchors[4].target != null) {
                Anchor baselineTarget = resolveAnchor(widget.anchors[4]);
                if (baselineTarget != null) {
                    connect(baseline, baselineTarget, 0);
                    connect(start, baseline, -widget.getBarrierMargin());
                    connect(end, start, dimension.value);
                }
            } else if (!(widget instanceof Guideline)) {
                if (widget.getParent() != null && widget.getAnchor(ConnectionAnchor.Type.CENTER).target == null) {
                    Anchor parentStart = widget.getParent().verticalRun.start;
                    connect(start, parentStart, widget.getY());
                    connect(end, start, dimension.value);
                    if (widget.hasBarrier()) {
                        connect(baseline, start, widget.getBarrierMargin());
                    }
                }
            }
        } else {
            // Unknown match-constraint height. Mode 2 makes the dimension depend on the parent's
            // height, and mode 3 makes it depend on this widget's width unless there are direct
            // margins or chain style 3. In either case the dimension is deferred and start and end
            // become its dependents. A missing parent leaves mode 2 without dependencies.
            if (!dimension.resolved && dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT) {
                switch (widget.verticalMatchMode) {
                    case 2:
                        Widget parent = widget.getParent();
                        if (parent == null) break;
                        Dimension d = parent.verticalRun.dimension;
                        dimension.dependencies.add(d);
                        d.dependents.add(dimension);
                        dimension.deferred = true;
                        dimension.dependents.add(start);
                        dimension.dependents.add(end);
                        break;
                    case 3:
                        if (!widget.hasDirectMargins() && widget.verticalChainStyle != 3) {
                            Dimension horizontalDimension = widget.horizontalRun.dimension;
                            dimension.dependencies.add(horizontalDimension);
                            horizontalDimension.dependents.add(dimension);
                            dimension.deferred = true;
                            dimension.dependents.add(start);
                            dimension.dependents.add(end);
                        }
                }
            } else {
                // Any other unresolved behavior makes the dimension depend on this run itself.
                dimension.addDependency(this);
            }
            // Two connections: with direct margins only the margins are stored, and position keeps
            // its current value.
            if (widget.anchors[2].target != null && widget.anchors[3].target != null) {
                if (widget.hasDirectMargins()) {
                    start.margin = widget.anchors[2].getMargin();
                    end.margin = -widget.anchors[3].getMargin();
                } else {
                    Anchor startTarget = resolveAnchor(widget.anchors[2]);
                    Anchor endTarget = resolveAnchor(widget.anchors[3]);
                    if (startTarget != null) {
                        startTarget.addDependency(this);
                    }
                    if (endTarget != null) {
                        endTarget.addDependency(this);
                    }
                    // The resolved targets depend on this run, and apply then treats it as CENTER
                    // through applyCentered.
                    position = RunPosition.CENTER;
                }
                // The baseline is tied to start in mode 1 through the barrier dimension.
                if (widget.hasBarrier()) {
                    connectWithMode(baseline, start, 1, barrier);
                }
            } else if (widget.anchors[2].target != null) {
                Anchor startTarget = resolveAnchor(widget.anchors[2]);
                if (startTarget != null) {
                    connect(start, startTarget, widget.anchors[2].getMargin());
                    connectWithMode(end, start, 1, dimension);
                    if (widget.hasBarrier()) {
                        connectWithMode(baseline, start, 1, barrier);
                    }
                    if (dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT && widget.getDimensionRatio() > 0.0f && widget.horizontalRun.dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT) {
                        widget.horizontalRun.dimension.dependents.add(dimension);
                        dimension.dependencies.add(widget.horizontalRun.dimension);
                        dimension.run = this;
                    }
                }
            } else if (widget.anchors[3].target != null) {
                Anchor endTarget = resolveAnchor(widget.anchors[3]);
                if (endTarget != null) {
                    connect(end, endTarget, -widget.anchors[3].getMargin());
                    connectWithMode(start, end, -1, dimension);
                    if (widget.hasBarrier()) {
                        connectWithMode(baseline, start, 1, barrier);
                    }
                }
            } else if (widget.anchors[4].target != null) {
                Anchor baselineTarget = resolveAnchor(widget.anchors[4]);
                if (baselineTarget != null) {
                    connect(baseline, baselineTarget, 0);
                    connectWithMode(start, baseline, -1, barrier);
                    connectWithMode(end, start, 1, dimension);
                }
            } else if (!(widget instanceof Guideline)) {
                // No vertical connection: start is linked to the parent's start at the widget's y,
                // end follows in mode 1, and the same width-ratio link as the top-only case is
                // added.
                if (widget.getParent() != null) {
                    Anchor parentStart = widget.getParent().verticalRun.start;
                    connect(start, parentStart, widget.getY());
                    connectWithMode(end, start, 1, dimension);
                    if (widget.hasBarrier()) {
                        connectWithMode(baseline, start, 1, barrier);
                    }
                    if (dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT && widget.getDimensionRatio() > 0.0f && widget.horizontalRun.dimensionBehavior == Widget.DimensionBehavior.MATCH_CONSTRAINT) {
                        widget.horizontalRun.dimension.dependents.add(dimension);
                        dimension.dependencies.add(widget.horizontalRun.dimension);
                        dimension.run = this;
                    }
                }
            }
            // A dimension with nothing to wait for is marked ready at once, which lets apply act
            // on it.
            if (dimension.dependencies.size() == 0) {
                dimension.ready = true;
            }
        }
    }

    @Override
    public void updateParent() {
        // Copies the top edge into the widget only once start is resolved; the height is not
        // written here.
        if (start.resolved) {
            widget.setVerticalPosition(start.value);
        }
    }
}
