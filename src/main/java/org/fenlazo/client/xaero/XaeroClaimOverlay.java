/*
 * Draws claim overlays on top of the Xaero world-map screen after it renders. It reads the map's
 * camera position and zoom by reflection, asks the server for the claims in the visible chunk
 * area, and then draws border lines, nation and outpost labels and a hover tooltip from
 * ClientClaimCache. Static fields hold the last camera, zoom, dimension and request times, so
 * every render call shares one throttle state. Hover details are requested per hovered chunk and
 * read back from HoverChunkInfoState. reflectIfNeeded must run before get reads the camera fields,
 * and if the lookup fails the handler draws nothing.
 */
package org.fenlazo.client.xaero;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.fenlazo.client.claims.ClientClaimCache;
import org.fenlazo.config.NairConfig;
import org.fenlazo.net.C2SRequestClaimsPacket;
import org.fenlazo.net.NairNet;

public final class XaeroClaimOverlay {

    /**
     * Compared with the exact runtime class name, so a screen class under any other name is
     * ignored even if it extends this one.
     */
    private static final String XAERO_GUI_MAP = "xaero.map.gui.GuiMap";

    // Reflection caches (stable as long as field names are unchanged in the current Xaero build)
    private static Field fCameraX, fCameraZ, fScale;
    /**
     * Set before the lookup runs, so a failed lookup is not retried every frame; the fields stay
     * null and get then yields NaN.
     */
    private static boolean reflected = false;

    /**
     * The camera and zoom of the last claim request, used for the movement test; they start at 0,
     * but the first frame still requests because lastDim is null.
     */
    private static double lastCamX;
    private static double lastCamZ;
    private static double lastScale;
    private static long lastRequestMs = 0L;
    /**
     * Null until the first request, which makes the first frame count as a dimension change.
     */
    private static ResourceLocation lastDim = null;

    /**
     * With lastHoverRequestMs at 0, the 750 ms check passes on the first hover regardless of this
     * key.
     */
    private static long lastHoverKey = Long.MIN_VALUE;
    private static long lastHoverRequestMs = 0L;

    /**
     * getDeclaredField only sees fields declared on the screen's own runtime class, not inherited
     * ones, and the Field objects are cached from whichever screen comes first.
     */
    private static void reflectIfNeeded(Object guiMap) {
        if (reflected) return;
        reflected = true;
        try {
            Class<?> c = guiMap.getClass();
            fCameraX = c.getDeclaredField("cameraX");
            fCameraZ = c.getDeclaredField("cameraZ");
            fScale = c.getDeclaredField("scale");
            fCameraX.setAccessible(true);
            fCameraZ.setAccessible(true);
            fScale.setAccessible(true);
        } catch (Throwable ignored) {
            // If Xaero changes internals, overlay won't render, but nothing should crash.
        }
    }

    /**
     * The cast needs the field's boxed value to be a Double; any other type, a null field or an
     * access error all give NaN, which the caller treats as "do not draw".
     */
    private static double get(Field f, Object o) {
        try {
            return f == null ? Double.NaN : (double) f.get(o);
        } catch (Throwable t) {
            return Double.NaN;
        }
    }

    /**
     * Returns null when no level is loaded, which stops the render early.
     */
    private static ResourceLocation currentDimension(Minecraft mc) {
        if (mc.f_91073_ == null) return null;
        return mc.f_91073_.m_46472_().m_135782_();
    }

    @SubscribeEvent
    public void onScreenRenderPost(ScreenEvent.Render.Post e) {
        Screen screen = e.getScreen();
        if (screen == null) return;

        // Only render on Xaero GuiMap
        if (!screen.getClass().getName().equals(XAERO_GUI_MAP)) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        if (mc.f_91073_ == null) return;

        reflectIfNeeded(screen);

        double camX = get(fCameraX, screen);
        double camZ = get(fCameraZ, screen);
        double scale = get(fScale, screen); // screen pixels per block
        // The lower bound on scale keeps the later divisions by scale from producing huge block
        // spans.
        if (Double.isNaN(camX) || Double.isNaN(camZ) || Double.isNaN(scale) || scale <= 0.0001) return;

        // Config-driven enable switch + options
        if (!NairConfig.XAERO_OVERLAY_ENABLED.get()) return;

        ResourceLocation dim = currentDimension(mc);
        if (dim == null) return;

        boolean showOutlines = NairConfig.XAERO_SHOW_OUTLINES.get();
        boolean showNationLabels = NairConfig.XAERO_SHOW_NATION_LABELS.get();
        boolean showOutpostLabels = NairConfig.XAERO_SHOW_OUTPOST_LABELS.get();
        boolean showTooltips = NairConfig.XAERO_SHOW_TOOLTIPS.get();

        boolean tooltipShowCost = NairConfig.XAERO_TOOLTIP_SHOW_COST.get();

        // Relation filters
        boolean showRelSelf = NairConfig.XAERO_SHOW_REL_SELF.get();
        boolean showRelAlly = NairConfig.XAERO_SHOW_REL_ALLY.get();
        boolean showRelEnemy = NairConfig.XAERO_SHOW_REL_ENEMY.get();
        boolean showRelNeutral = NairConfig.XAERO_SHOW_REL_NEUTRAL.get();

        // Throttle server requests: when camera moved enough OR every 1500ms
        long now = System.currentTimeMillis();
        // Thresholds are in camera units, which the code treats as blocks because it divides them
        // by 16 to get chunks: a pan from 100 to 140 counts as moved, and a pan from 100 to 120
        // does not.
        boolean moved = Math.abs(camX - lastCamX) > 32.0 || Math.abs(camZ - lastCamZ) > 32.0 || Math.abs(scale - lastScale) > 0.05;
        boolean dimChanged = (lastDim == null || !lastDim.equals(dim));

        // Clearing before the new request means claims and hover data from the old dimension are
        // never drawn over the new one.
        if (dimChanged) {
            ClientClaimCache.clear(dim);
            org.fenlazo.client.xaero.HoverChunkInfoState.clear();
        }

        if (dimChanged || moved || (now - lastRequestMs) > 1500) {
            // Compute visible chunk bounds from camera center / scale
            int w = mc.m_91268_().m_85445_();
            int h = mc.m_91268_().m_85446_();

            // Approx: world blocks per pixel = 1/scale
            double halfWBlocks = (w / 2.0) / scale;
            double halfHBlocks = (h / 2.0) / scale;

            // One extra chunk of margin on each side: with camX 0 and half-width 213.5,
            // floor(-13.34) - 1 = -15 and floor(13.34) + 1 = 14, so 30 chunks across.
            int minCx = (int) Math.floor((camX - halfWBlocks) / 16.0) - 1;
            int maxCx = (int) Math.floor((camX + halfWBlocks) / 16.0) + 1;
            int minCz = (int) Math.floor((camZ - halfHBlocks) / 16.0) - 1;
            int maxCz = (int) Math.floor((camZ + halfHBlocks) / 16.0) + 1;

            // Clamp to prevent sending huge requests
            int spanX = (maxCx - minCx + 1);
            int spanZ = (maxCz - minCz + 1);
            int total = spanX * spanZ;
            // With spans of 100 by 80 (8000 chunks), factor = sqrt(0.625) ≈ 0.79 gives 79 by 63.
            // The new bounds are centre ± newSpan/2, so each side is 2*(newSpan/2)+1 chunks wide.
            if (total > 5000) {
                // shrink around center, keeping the aspect ratio
                int target = 5000;
                double factor = Math.sqrt((double) target / total);
                int newSpanX = Math.max(1, (int) Math.floor(spanX * factor));
                int newSpanZ = Math.max(1, (int) Math.floor(spanZ * factor));
                int cx = (minCx + maxCx) / 2;
                int cz = (minCz + maxCz) / 2;
                minCx = cx - newSpanX / 2; maxCx = cx + newSpanX / 2; minCz = cz - newSpanZ / 2; maxCz = cz + newSpanZ / 2;
            }

            // The last camera, scale, time and dimension are recorded only when a request is
            // actually sent, so the movement test compares against the last requested view.
            NairNet.CHANNEL.sendToServer(new C2SRequestClaimsPacket(dim, minCx, minCz, maxCx, maxCz));
            lastRequestMs = now;
            lastCamX = camX;
            lastCamZ = camZ;
            lastScale = scale;
            lastDim = dim;
        }

        // Render outlines in Screen-space
        GuiGraphics g = e.getGuiGraphics();
        int guiW = mc.m_91268_().m_85445_();
        int guiH = mc.m_91268_().m_85446_();

        // The camera position maps to the centre of the GUI, so this centre is the origin of every
        // world-to-screen conversion below.
        int cx0 = guiW / 2;
        int cy0 = guiH / 2;

        // Draw outlines + capture label anchors for nations and outposts
        java.util.Map<Long, ClientClaimCache.Info> all = ClientClaimCache.getAll();

        // Relation codes 0, 1 and 2 select the self, ally and enemy filters; every other value
        // uses the neutral filter.
        java.util.function.IntPredicate relAllowed = rel -> {
            switch (rel) {
                case 0 -> { return showRelSelf; }
                case 1 -> { return showRelAlly; }
                case 2 -> { return showRelEnemy; }
                default -> { return showRelNeutral; }
            }
        };

        if (showOutlines) {
        for (var en : all.entrySet()) {
            long key = en.getKey();
            int ccx = ChunkPos.m_45592_(key);
            int ccz = ChunkPos.m_45602_(key);
            ClientClaimCache.Info info = en.getValue();
            if (info == null) continue;
            if (!relAllowed.test(info.relation)) continue;

            // World block bounds of this chunk
            double wx0 = ccx * 16.0;
            double wz0 = ccz * 16.0;
            double wx1 = (ccx + 1) * 16.0;
            double wz1 = (ccz + 1) * 16.0;

            // Convert to screen-space using Xaero camera mapping (center-based)
            int x0 = (int) Math.round((wx0 - camX) * scale + cx0);
            int x1 = (int) Math.round((wx1 - camX) * scale + cx0);
            int y0 = (int) Math.round((wz0 - camZ) * scale + cy0);
            int y1 = (int) Math.round((wz1 - camZ) * scale + cy0);

            // Skips chunks that lie fully outside the GUI; partly visible ones are still drawn.
            if (x1 < 0 || y1 < 0 || x0 > guiW || y0 > guiH) continue;

            // The top byte is forced to FF, so whatever alpha info.color carries is dropped.
            int argb = (0xFF << 24) | (info.color & 0xFFFFFF);

            // neighbors (to render only borders of regions / outposts)
            ClientClaimCache.Info nN = all.get(ChunkPos.m_45589_(ccx, ccz - 1));
            ClientClaimCache.Info nS = all.get(ChunkPos.m_45589_(ccx, ccz + 1));
            ClientClaimCache.Info nW = all.get(ChunkPos.m_45589_(ccx - 1, ccz));
            ClientClaimCache.Info nE = all.get(ChunkPos.m_45589_(ccx + 1, ccz));

            boolean drawTop = !same(info, nN);
            boolean drawBottom = !same(info, nS);
            boolean drawLeft = !same(info, nW);
            boolean drawRight = !same(info, nE);

            // draw borders only (1px)
            int t = 1;
            // Each edge is a strip one pixel thick lying inside the chunk's screen rectangle.
            if (drawTop) g.m_280509_(x0, y0, x1, y0 + t, argb);
            if (drawBottom) g.m_280509_(x0, y1 - t, x1, y1, argb);
            if (drawLeft) g.m_280509_(x0, y0, x0 + t, y1, argb);
            if (drawRight) g.m_280509_(x1 - t, y0, x1, y1, argb);
        }
        }

        // Labels: nation text at region centroid; outpost text at its chunk center.
        if (showNationLabels || showOutpostLabels) {
            // Separate nation vs outpost chunks
            java.util.Map<String, java.util.List<Long>> byNation = new java.util.HashMap<>();
            java.util.List<java.util.Map.Entry<Long, ClientClaimCache.Info>> outpostChunks = new java.util.ArrayList<>();

            for (var en : all.entrySet()) {
                ClientClaimCache.Info info = en.getValue();
                if (info == null) continue;
                if (!relAllowed.test(info.relation)) continue;
                if (info.outpost) {
                    outpostChunks.add(en);
                } else {
                    byNation.computeIfAbsent(info.nationId, k -> new java.util.ArrayList<>()).add(en.getKey());
                }
            }

            double minNationLabelScale = NairConfig.XAERO_MIN_NATION_LABEL_SCALE.get();
            double minOutpostLabelScale = NairConfig.XAERO_MIN_OUTPOST_LABEL_SCALE.get();
            // Clamped to at least 1, so a config of 0 still needs a region of one chunk.
            int labelMinRegionChunks = Math.max(1, NairConfig.XAERO_LABEL_MIN_REGION_CHUNKS.get());

            // Nation labels: draw only when zoom above threshold.
            if (showNationLabels && scale >= minNationLabelScale) {
                // For each nation, label the largest connected component centroid.
                for (var en : byNation.entrySet()) {
                    java.util.List<Long> chunks = en.getValue();
                    if (chunks == null || chunks.isEmpty()) continue;

                    // The set gives fast membership tests, and visited is shared across the start
                    // chunks, so each chunk belongs to exactly one component.
                    java.util.HashSet<Long> set = new java.util.HashSet<>(chunks);
                    java.util.HashSet<Long> visited = new java.util.HashSet<>();

                    ClientClaimCache.Info bestInfo = null;
                    int bestSize = 0;
                    double bestSumWx = 0, bestSumWz = 0;

                    // Breadth-first flood fill over the 4-neighbourhood; the component's Info
                    // comes from its start chunk.
                    for (Long startKey : chunks) {
                        if (visited.contains(startKey)) continue;
                        java.util.ArrayDeque<Long> q = new java.util.ArrayDeque<>();
                        q.add(startKey);
                        visited.add(startKey);
                        ClientClaimCache.Info compInfo = all.get(startKey);
                        int size = 0;
                        double sumWx = 0, sumWz = 0;

                        while (!q.isEmpty()) {
                            long k = q.removeFirst();
                            size++;
                            int ccx = ChunkPos.m_45592_(k);
                            int ccz = ChunkPos.m_45602_(k);

                            // Chunk centre in blocks: chunk -2 spans -32 to -16, so its centre is
                            // -24.
                            double cwx = ccx * 16.0 + 8.0;
                            double cwz = ccz * 16.0 + 8.0;
                            sumWx += cwx;
                            sumWz += cwz;

                            // 4-neighborhood
                            long n1 = ChunkPos.m_45589_(ccx + 1, ccz);
                            long n2 = ChunkPos.m_45589_(ccx - 1, ccz);
                            long n3 = ChunkPos.m_45589_(ccx, ccz + 1);
                            long n4 = ChunkPos.m_45589_(ccx, ccz - 1);

                            // visited.add returns true only for a new key, so each chunk is queued
                            // once.
                            if (set.contains(n1) && visited.add(n1)) q.add(n1);
                            if (set.contains(n2) && visited.add(n2)) q.add(n2);
                            if (set.contains(n3) && visited.add(n3)) q.add(n3);
                            if (set.contains(n4) && visited.add(n4)) q.add(n4);
                        }

                        // The strict comparison keeps the first-found component when two have
                        // equal size.
                        if (size > bestSize) {
                            bestSize = size;
                            bestInfo = compInfo;
                            bestSumWx = sumWx;
                            bestSumWz = sumWz;
                        }
                    }

                    // Nations whose largest region is below the minimum get no label.
                    if (bestInfo == null || bestSize < labelMinRegionChunks) continue;

                    // The centroid is the mean of the chunk centres: chunks 0 and 1 in a row have
                    // centres 8 and 24, which gives 16.
                    double avgWx = bestSumWx / bestSize;
                    double avgWz = bestSumWz / bestSize;
                    int sx = (int) Math.round((avgWx - camX) * scale + guiW / 2.0);
                    int sy = (int) Math.round((avgWz - camZ) * scale + guiH / 2.0);

                    String label = safe(bestInfo.abbr);
                    if (label.isEmpty()) label = safe(bestInfo.name);
                    if (label.length() > 12) label = label.substring(0, 12);

                    // Only the anchor point is checked; text starting near an edge can still
                    // extend past it.
                    if (sx < 0 || sx > guiW || sy < 0 || sy > guiH) continue;

                    int color = (0xFF << 24) | (bestInfo.color & 0xFFFFFF);
                    g.m_280137_(mc.f_91062_, label, sx, sy, color);
                }
            }

            // Outpost labels: draw only when zoom above threshold.
            if (showOutpostLabels && scale >= minOutpostLabelScale) {
                for (var en : outpostChunks) {
                    ClientClaimCache.Info info = en.getValue();
                    if (info == null) continue;
                    if (!relAllowed.test(info.relation)) continue;

                    int ccx = ChunkPos.m_45592_(en.getKey());
                    int ccz = ChunkPos.m_45602_(en.getKey());
                    double wx = ccx * 16.0 + 8.0;
                    double wz = ccz * 16.0 + 8.0;
                    int sx = (int) Math.round((wx - camX) * scale + guiW / 2.0);
                    int sy = (int) Math.round((wz - camZ) * scale + guiH / 2.0);

                    String op = safe(info.outpostName);
                    // Null and empty names both fall back to the generic name before truncation to
                    // 14 characters.
                    if (op.isEmpty()) op = "Outpost";
                    if (op.length() > 14) op = op.substring(0, 14);

                    String label = "OP:" + op;

                    if (sx < 0 || sx > guiW || sy < 0 || sy > guiH) continue;

                    int color = (0xFF << 24) | (info.color & 0xFFFFFF);
                    // Draw scaled text (0.75x), slightly offset from the chunk center.
                    g.m_280168_().m_85836_();
                    float sc = 0.75f;
                    g.m_280168_().m_85841_(sc, sc, 1f);

                    // Coordinates are divided by sc to cancel the 0.75 scaling, which puts the
                    // text about 3 pixels right of and below the chunk centre: sx 200 gives dx
                    // 270, which maps back to 202.5.
                    int dx = (int) ((sx + 3) / sc);
                    int dy = (int) ((sy + 3) / sc);
                    g.m_280488_(mc.f_91062_, label, dx, dy, color);

                    g.m_280168_().m_85849_();
                }
            }
        }

        // Tooltip hover
        if (showTooltips) {
        int mouseX = e.getMouseX();
        int mouseY = e.getMouseY();

        // Convert mouse to world
        double wbx = ((mouseX - cx0) / scale) + camX;
        double wbz = ((mouseY - cy0) / scale) + camZ;

        // floor rather than a cast, so block -1 falls in chunk -1 instead of 0.
        int hoverCx = (int) Math.floor(wbx / 16.0);
        int hoverCz = (int) Math.floor(wbz / 16.0);

        java.util.List<String> tip = new java.util.ArrayList<>();

        tip.add("Chunk: " + hoverCx + ", " + hoverCz);

        ClientClaimCache.Info info = ClientClaimCache.get(hoverCx, hoverCz);
        if (info == null) {
            tip.add("Unclaimed");
        } else {
            String nation = safe(info.name) + (safe(info.abbr).isEmpty() ? "" : " [" + safe(info.abbr) + "]");
            tip.add("Nation: " + nation);
            tip.add("Relation: " + info.relationName());
            if (info.outpost) {
                tip.add(safe(info.outpostName).isEmpty() ? "Outpost" : ("Outpost: " + safe(info.outpostName)));
            }
        }

        // Claim pre-check / cost (server-driven)
        long hoverKey = ChunkPos.m_45589_(hoverCx, hoverCz);
        long nowMs = System.currentTimeMillis();
        // A new request goes out when the hovered chunk changes, or every 750 ms while the cursor
        // stays on the same chunk.
        if (hoverKey != lastHoverKey || (nowMs - lastHoverRequestMs) > 750) {
            lastHoverKey = hoverKey;
            lastHoverRequestMs = nowMs;
            NairNet.sendToServer(new org.fenlazo.net.C2SRequestHoverChunkInfoPacket(hoverCx, hoverCz));
        }

        org.fenlazo.client.xaero.HoverChunkInfoState.Info hi = org.fenlazo.client.xaero.HoverChunkInfoState.get(hoverCx, hoverCz);
        // Details are looked up by the hovered coordinates and shown only if they are less than 5
        // seconds old, so an old reply is not presented as current.
        if (hi != null && (nowMs - hi.receivedAtMs()) < 5000) {
            if (hi.canClaimRegular()) {
                if (tooltipShowCost) {
                    // The discount and increase parts are added only when the server marks them
                    // applied, for example "Claim: allowed | Cost: 12 | discount (3 near)".
                    String s = "Claim: allowed | Cost: " + hi.regularCost();
                    if (hi.discountApplied()) {
                        s += " | discount (" + hi.ownedInDiscountArea() + " near)";
                    }
                    if (hi.increaseApplied()) {
                        s += " | increase (" + hi.otherInIncreaseArea() + " other)";
                    }
                    tip.add(s);
                } else {
                    tip.add("Claim: allowed");
                }
                if (hi.reason() != null && !hi.reason().isEmpty()) tip.add("Reason: " + hi.reason());
            } else {
                // For refused claims the cost is left out; only a reason and an optional outpost
                // suggestion with its cost are shown.
                tip.add("Claim: not allowed");
                if (hi.reason() != null && !hi.reason().isEmpty()) tip.add("Reason: " + hi.reason());
                if (hi.outpostSuggested()) {
                    tip.add("Outpost: suggested (" + hi.outpostCost() + ")");
                }
            }
        }

        // Draw tooltip near cursor
        drawTooltip(g, mc, mouseX, mouseY, tip);
        }
    }

    /**
     * A null neighbour never matches, so a chunk next to unclaimed land always gets that edge.
     * Null and empty names or abbreviations count as equal.
     */
    private static boolean same(ClientClaimCache.Info a, ClientClaimCache.Info b) {
        if (a == null || b == null) return false;
        if (a.color != b.color) return false;
        // Compare color, name and abbr.
        if (!safe(a.name).equals(safe(b.name))) return false;
        return safe(a.abbr).equals(safe(b.abbr));
    }

    /**
     * Maps null to an empty string, so labels and comparisons never see null.
     */
    private static String safe(String s) { return s == null ? "" : s; }

    /**
     * The box is sized from the widest line plus 4 pixels of padding, with 10 pixels per line. It
     * sits 10 pixels below and right of the cursor and flips to the other side when it would
     * overflow: width 100 at mouseX 800 on an 854-wide screen gives 810 + 108 > 854, so x = 800 -
     * 10 - 108 = 682.
     */
    private static void drawTooltip(GuiGraphics g, Minecraft mc, int mouseX, int mouseY, java.util.List<String> lines) {
        if (mc == null || mc.f_91062_ == null) return;
        if (lines == null || lines.isEmpty()) return;

        int pad = 4;
        int lineH = 10;
        int w = 0;
        for (String s : lines) w = Math.max(w, mc.f_91062_.m_92895_(s));
        int h = lines.size() * lineH;

        int x = mouseX + 10;
        int y = mouseY + 10;

        int screenW = mc.m_91268_().m_85445_();
        int screenH = mc.m_91268_().m_85446_();
        // The flipped position is clamped at 0, so on a very small screen the box may still
        // overflow to the right or bottom.
        if (x + w + pad * 2 > screenW) x = Math.max(0, mouseX - 10 - (w + pad * 2));
        if (y + h + pad * 2 > screenH) y = Math.max(0, mouseY - 10 - (h + pad * 2));

        // Background (no assets needed)
        int bg = 0xCC000000;
        int border = 0xFF808080;
        g.m_280509_(x, y, x + w + pad * 2, y + h + pad * 2, bg);
        // Four one-pixel strips along the top, bottom, left and right edges form the frame over
        // the background.
        g.m_280509_(x, y, x + w + pad * 2, y + 1, border);
        g.m_280509_(x, y + h + pad * 2 - 1, x + w + pad * 2, y + h + pad * 2, border);
        g.m_280509_(x, y, x + 1, y + h + pad * 2, border);
        g.m_280509_(x + w + pad * 2 - 1, y, x + w + pad * 2, y + h + pad * 2, border);

        // Text starts inside the padding and steps down by the fixed line height, which matches
        // the height used to size the box.
        int yy = y + pad;
        for (String s : lines) {
            g.m_280056_(mc.f_91062_, s, x + pad, yy, 0xFFFFFF, false);
            yy += lineH;
        }
    }
}
