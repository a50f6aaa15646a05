/*
 * Loads a Blockbench JSON model from the client resource manager into a tree of group, cube and
 * mesh nodes, and draws that tree into a vertex consumer through a PoseStack. Parsing reads
 * texture resolution, elements, groups and the outliner hierarchy, then walks the finished tree
 * once to record the at-rest bounding box used for grounding and centering. Each render entry
 * point scales the pose, optionally recenters it, and recurses through the roots. Groups pivot
 * their children, spin rotor-named groups by age, and can hide numbered bomb groups. A part can
 * also be drawn alone, centered on its own bounds. Any load or parse failure yields a plain
 * 16-unit cube, so callers always get a usable model.
 */
package com.bellaren.deathwithwings.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Immutable once built: the node tree and the bounds-derived numbers are fixed at parse time and
 * shared by every render call.
 */
final class BlockbenchDroneModel {
	private static final Gson GSON = new Gson();
	private static final float MIN_UV_SPAN = 1.0F;
	/**
	 * Rotor angle grows linearly with age; at ageInTicks 4 a rotor group is turned 330 degrees.
	 */
	private static final float ROTOR_DEGREES_PER_TICK = 82.5F;
	/**
	 * World units per model unit; every full-model draw in render scales by this before
	 * translating in model units.
	 */
	private static final float MODEL_SCALE = 0.026F;
	private static final float COLLISION_BASE_OFFSET = 0.25F;
	private static final float VISUAL_DOWN_SHIFT = 0.0F;
	private static final float VISUAL_OFFSET_X = 0.0F;
	private static final float VISUAL_OFFSET_Z = 0.0F;

	private final List<Node> roots;
	private final float textureWidth;
	private final float textureHeight;
	/**
	 * Lowest Y of the whole model at rest, in model units, or 0 when the tree has no geometry.
	 */
	private final float minY;
	/**
	 * Center of the at-rest bounding box, used by renderCentered so the model pivots about its
	 * middle.
	 */
	private final float centerX;
	private final float centerY;
	private final float centerZ;

	private BlockbenchDroneModel(List<Node> roots, float textureWidth, float textureHeight, float minY, float centerX, float centerY, float centerZ) {
		this.roots = roots;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.minY = minY;
		this.centerX = centerX;
		this.centerY = centerY;
		this.centerZ = centerZ;
	}

	/**
	 * Never returns null: a missing resource logs a warning and any exception while reading or
	 * parsing logs an error, and both return the fallback cube.
	 */
	static BlockbenchDroneModel load(ResourceLocation location) {
		try {
			Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
			if (resource.isEmpty()) {
				DeathWithWingsMod.LOGGER.warn("Missing Blockbench drone model: {}", location);
				return fallback();
			}

			// Try-with-resources closes the reader and stream even when Gson or parse throws.
			try (
				InputStream stream = resource.get().open();
				Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)
			) {
				return parse(GSON.fromJson(reader, JsonObject.class));
			}
		} catch (Exception exception) {
			DeathWithWingsMod.LOGGER.error("Failed to load Blockbench drone model {}", location, exception);
			return fallback();
		}
	}

	void render(PoseStack poseStack, VertexConsumer consumer, int light, float ageInTicks) {
		render(poseStack, consumer, light, ageInTicks, Integer.MAX_VALUE);
	}

	/**
	 * Bomb groups whose number is above visibleBombs are skipped; with visibleBombs 2, bomb_1 and
	 * bomb_2 draw while bomb_3 is hidden.
	 */
	void render(PoseStack poseStack, VertexConsumer consumer, int light, float ageInTicks, int visibleBombs) {
		poseStack.pushPose();
		poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
		// Offsets are in world units, so divide by the model scale applied above.
		poseStack.translate(VISUAL_OFFSET_X / MODEL_SCALE, -this.minY + -(COLLISION_BASE_OFFSET + VISUAL_DOWN_SHIFT) / MODEL_SCALE, VISUAL_OFFSET_Z / MODEL_SCALE);
		float rotorSpin = ageInTicks * ROTOR_DEGREES_PER_TICK;
		for (Node root : this.roots) {
			root.render(poseStack, consumer, light, this.textureWidth, this.textureHeight, rotorSpin, visibleBombs);
		}
		poseStack.popPose();
	}

	/**
	 * Draws only the groups named partName, scaled and centered on their own bounds; if no group
	 * of that name exists nothing is drawn and the pose is left untouched.
	 */
	void renderPartCentered(PoseStack poseStack, VertexConsumer consumer, int light, String partName, float scale) {
		Bounds bounds = new Bounds();
		for (Node root : this.roots) {
			// Bounds are gathered before pushing the pose because the translation needs the
			// center; they are taken at rest, matching renderNamedPart, which draws with zero
			// rotor spin.
			root.collectNamedBounds(partName, bounds, List.of());
		}
		if (!bounds.hasPoint) {
			return;
		}

		poseStack.pushPose();
		poseStack.scale(scale, scale, scale);
		poseStack.translate(-bounds.centerX(), -bounds.centerY(), -bounds.centerZ());
		for (Node root : this.roots) {
			root.renderNamedPart(partName, poseStack, consumer, light, this.textureWidth, this.textureHeight);
		}
		poseStack.popPose();
	}

	/**
	 * Scales the whole animated model about its at-rest center, with every bomb group shown.
	 */
	void renderCentered(PoseStack poseStack, VertexConsumer consumer, int light, float ageInTicks, float scale) {
		poseStack.pushPose();
		poseStack.scale(scale, scale, scale);
		poseStack.translate(-this.centerX, -this.centerY, -this.centerZ);
		float rotorSpin = ageInTicks * ROTOR_DEGREES_PER_TICK;
		for (Node root : this.roots) {
			root.render(poseStack, consumer, light, this.textureWidth, this.textureHeight, rotorSpin, Integer.MAX_VALUE);
		}
		poseStack.popPose();
	}

	/**
	 * Same as renderCentered but without recentering, so the model's own coordinate origin stays
	 * at the pose origin.
	 */
	void renderFromModelOrigin(PoseStack poseStack, VertexConsumer consumer, int light, float ageInTicks, float scale) {
		poseStack.pushPose();
		poseStack.scale(scale, scale, scale);
		float rotorSpin = ageInTicks * ROTOR_DEGREES_PER_TICK;
		for (Node root : this.roots) {
			root.render(poseStack, consumer, light, this.textureWidth, this.textureHeight, rotorSpin, Integer.MAX_VALUE);
		}
		poseStack.popPose();
	}

	/**
	 * Builds the node tree in three passes: elements keyed by uuid, group templates keyed by uuid,
	 * then the outliner, which links them. Any exception thrown here reaches load's catch and
	 * becomes the fallback.
	 */
	private static BlockbenchDroneModel parse(JsonObject root) {
		// Texture size in texels defaults to 16 by 16 when the file has no resolution block.
		float textureWidth = 16.0F;
		float textureHeight = 16.0F;
		if (root.has("resolution")) {
			JsonObject resolution = root.getAsJsonObject("resolution");
			textureWidth = getFloat(resolution, "width", textureWidth);
			textureHeight = getFloat(resolution, "height", textureHeight);
		}

		Map<String, Node> elements = new HashMap<>();
		List<Node> elementList = new ArrayList<>();
		for (JsonElement entry : root.getAsJsonArray("elements")) {
			JsonObject object = entry.getAsJsonObject();
			Node part = "mesh".equals(getString(object, "type", "cube")) ? MeshPart.parse(object) : ElementPart.parse(object);
			// Elements without a uuid share the empty key, so a later one replaces an earlier one
			// in this map, while elementList still keeps all of them.
			elements.put(getString(object, "uuid", ""), part);
			elementList.add(part);
		}

		Map<String, GroupPart> groups = new HashMap<>();
		if (root.has("groups")) {
			for (JsonElement entry : root.getAsJsonArray("groups")) {
				GroupPart group = GroupPart.parse(entry.getAsJsonObject());
				groups.put(group.uuid, group);
			}
		}

		List<Node> roots = new ArrayList<>();
		if (root.has("outliner")) {
			for (JsonElement entry : root.getAsJsonArray("outliner")) {
				Node node = parseNode(entry, elements, groups);
				if (node != null) {
					roots.add(node);
				}
			}
		} else {
			// Without an outliner every element becomes a root, drawn flat with no group pivots.
			roots.addAll(elementList);
		}

		Bounds bounds = new Bounds();
		for (Node node : roots) {
			// Bounds start from an empty transform list; each group appends its pivot as the walk
			// descends.
			node.collectBounds(bounds, List.of());
		}

		return new BlockbenchDroneModel(
			roots,
			textureWidth,
			textureHeight,
			bounds.hasPoint ? bounds.minY : 0.0F,
			bounds.hasPoint ? bounds.centerX() : 0.0F,
			bounds.hasPoint ? bounds.centerY() : 0.0F,
			bounds.hasPoint ? bounds.centerZ() : 0.0F
		);
	}

	/**
	 * Strings in the outliner are element uuids; objects are groups. An unknown uuid yields null
	 * and its caller drops it, so an unknown group also drops its whole subtree.
	 */
	private static Node parseNode(JsonElement entry, Map<String, Node> elements, Map<String, GroupPart> groups) {
		if (entry.isJsonPrimitive()) {
			return elements.get(entry.getAsString());
		}

		JsonObject object = entry.getAsJsonObject();
		String uuid = getString(object, "uuid", "");
		GroupPart template = groups.get(uuid);
		if (template == null) {
			return null;
		}

		List<Node> children = new ArrayList<>();
		if (object.has("children")) {
			for (JsonElement child : object.getAsJsonArray("children")) {
				Node childNode = parseNode(child, elements, groups);
				if (childNode != null) {
					children.add(childNode);
				}
			}
		}

		// A fresh GroupPart is built for each outliner entry because the parsed template always
		// has an empty child list; the origin and rotation vectors are shared with the template.
		return new GroupPart(template.uuid, template.name, template.origin, template.rotation, children);
	}

	/**
	 * A single 16x16x16 cube from (-8,0,-8) to (8,16,8) with the full 16-texel texture on each
	 * face; minY 0 and center (0,8,0) match that box.
	 */
	private static BlockbenchDroneModel fallback() {
		Map<String, FaceUv> faces = new HashMap<>();
		faces.put("north", new FaceUv(0.0F, 0.0F, 16.0F, 16.0F));
		faces.put("south", new FaceUv(0.0F, 0.0F, 16.0F, 16.0F));
		faces.put("east", new FaceUv(0.0F, 0.0F, 16.0F, 16.0F));
		faces.put("west", new FaceUv(0.0F, 0.0F, 16.0F, 16.0F));
		faces.put("up", new FaceUv(0.0F, 0.0F, 16.0F, 16.0F));
		faces.put("down", new FaceUv(0.0F, 0.0F, 16.0F, 16.0F));
		List<Node> roots = List.of(new ElementPart("fallback", new Vector3f(-8.0F, 0.0F, -8.0F), new Vector3f(8.0F, 16.0F, 8.0F), new Vector3f(), new Vector3f(), faces));
		return new BlockbenchDroneModel(roots, 16.0F, 16.0F, 0.0F, 0.0F, 8.0F, 0.0F);
	}

	/**
	 * Every node can draw itself, draw only a named group beneath it, and add its corners to a
	 * Bounds after applying the transforms of its enclosing groups.
	 */
	private interface Node {
		void render(PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight, float rotorSpin, int visibleBombs);

		boolean renderNamedPart(String partName, PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight);

		void collectBounds(Bounds bounds, List<Transform> transforms);

		void collectNamedBounds(String partName, Bounds bounds, List<Transform> transforms);
	}

	/**
	 * A pivot group: its children are drawn rotated about origin, and its name controls rotor spin
	 * and bomb hiding.
	 */
	private record GroupPart(String uuid, String name, Vector3f origin, Vector3f rotation, List<Node> children) implements Node {
		static GroupPart parse(JsonObject object) {
			return new GroupPart(
				getString(object, "uuid", ""),
				getString(object, "name", ""),
				getVector(object, "origin", new Vector3f()),
				getVector(object, "rotation", new Vector3f()),
				List.of()
			);
		}

		@Override
		public void render(PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight, float rotorSpin, int visibleBombs) {
			// Hiding returns before any push, so the whole subtree of a hidden bomb group is
			// skipped.
			if (shouldHideBombGroup(this.name, visibleBombs)) {
				return;
			}

			poseStack.pushPose();
			poseStack.translate(origin.x, origin.y, origin.z);
			applyRotation(poseStack, rotation);
			// Names beginning with rotor_ spin about Y; other names containing both rotor and
			// rotatable, in any case, spin about Z. The else-if gives the Y spin precedence when
			// both match.
			if (this.name.startsWith("rotor_")) {
				poseStack.mulPose(Axis.YP.rotationDegrees(rotorSpin));
			} else if (isLongitudinalPropeller(this.name)) {
				poseStack.mulPose(Axis.ZP.rotationDegrees(rotorSpin));
			}
			// Translating back after rotating makes origin the pivot, so children keep their model
			// coordinates.
			poseStack.translate(-origin.x, -origin.y, -origin.z);
			for (Node child : children) {
				child.render(poseStack, consumer, light, textureWidth, textureHeight, rotorSpin, visibleBombs);
			}
			poseStack.popPose();
		}

		private static boolean isLongitudinalPropeller(String name) {
			String normalized = name.toLowerCase(Locale.ROOT);
			return normalized.contains("rotor") && normalized.contains("rotatable");
		}

		@Override
		public boolean renderNamedPart(String partName, PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight) {
			if (this.name.equals(partName)) {
				render(poseStack, consumer, light, textureWidth, textureHeight, 0.0F, Integer.MAX_VALUE);
				return true;
			}

			boolean rendered = false;
			poseStack.pushPose();
			poseStack.translate(origin.x, origin.y, origin.z);
			applyRotation(poseStack, rotation);
			poseStack.translate(-origin.x, -origin.y, -origin.z);
			for (Node child : children) {
				rendered |= child.renderNamedPart(partName, poseStack, consumer, light, textureWidth, textureHeight);
			}
			poseStack.popPose();
			return rendered;
		}

		@Override
		public void collectBounds(Bounds bounds, List<Transform> transforms) {
			// The incoming list is copied so sibling branches do not see each other's transforms.
			List<Transform> nextTransforms = new ArrayList<>(transforms);
			nextTransforms.add(new Transform(origin, rotation));
			for (Node child : children) {
				child.collectBounds(bounds, nextTransforms);
			}
		}

		@Override
		public void collectNamedBounds(String partName, Bounds bounds, List<Transform> transforms) {
			// A matched group collects its whole subtree, including its own pivot, through
			// collectBounds; otherwise the search continues beneath it with this group's pivot
			// appended.
			if (this.name.equals(partName)) {
				collectBounds(bounds, transforms);
				return;
			}

			List<Transform> nextTransforms = new ArrayList<>(transforms);
			nextTransforms.add(new Transform(origin, rotation));
			for (Node child : children) {
				child.collectNamedBounds(partName, bounds, nextTransforms);
			}
		}
	}

	/**
	 * A Blockbench cube, given by two opposite corners in model space, with an optional rotation
	 * about origin and a UV rectangle for each named face.
	 */
	private record ElementPart(String uuid, Vector3f from, Vector3f to, Vector3f origin, Vector3f rotation, Map<String, FaceUv> faces) implements Node {
		static ElementPart parse(JsonObject object) {
			Map<String, FaceUv> faces = new HashMap<>();
			if (object.has("faces")) {
				JsonObject faceObject = object.getAsJsonObject("faces");
				// Faces without a uv array are left out, and renderFace then skips them.
				for (String direction : faceObject.keySet()) {
					JsonObject face = faceObject.getAsJsonObject(direction);
					if (face.has("uv")) {
						faces.put(direction, FaceUv.parse(face.getAsJsonArray("uv")));
					}
				}
			}
			return new ElementPart(
				getString(object, "uuid", ""),
				getVector(object, "from", new Vector3f()),
				getVector(object, "to", new Vector3f()),
				getVector(object, "origin", new Vector3f()),
				getVector(object, "rotation", new Vector3f()),
				faces
			);
		}

		@Override
		public void render(PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight, float rotorSpin, int visibleBombs) {
			poseStack.pushPose();
			// Near-zero rotations skip the pivot transforms entirely; the same threshold is used
			// in collectBounds so drawing and bounds agree.
			if (rotation.lengthSquared() > 0.0001F) {
				poseStack.translate(origin.x, origin.y, origin.z);
				applyRotation(poseStack, rotation);
				poseStack.translate(-origin.x, -origin.y, -origin.z);
			}
			renderCube(poseStack, consumer, light, textureWidth, textureHeight);
			poseStack.popPose();
		}

		@Override
		public boolean renderNamedPart(String partName, PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight) {
			// Cubes carry no name, so only groups can match partName.
			return false;
		}

		@Override
		public void collectBounds(Bounds bounds, List<Transform> transforms) {
			// Corners are normalized with min and max so from and to may be given in either order.
			float x1 = Math.min(from.x, to.x);
			float y1 = Math.min(from.y, to.y);
			float z1 = Math.min(from.z, to.z);
			float x2 = Math.max(from.x, to.x);
			float y2 = Math.max(from.y, to.y);
			float z2 = Math.max(from.z, to.z);

			for (float x : new float[]{x1, x2}) {
				for (float y : new float[]{y1, y2}) {
					for (float z : new float[]{z1, z2}) {
						Vector3f point = new Vector3f(x, y, z);
						if (rotation.lengthSquared() > 0.0001F) {
							point = rotateAround(point, origin, rotation);
						}
						// Enclosing transforms are applied from innermost to outermost, walking
						// the list backwards, which mirrors the nested pose pushes in render.
						for (int i = transforms.size() - 1; i >= 0; i--) {
							Transform transform = transforms.get(i);
							point = rotateAround(point, transform.origin, transform.rotation);
						}
						bounds.include(point);
					}
				}
			}
		}

		@Override
		public void collectNamedBounds(String partName, Bounds bounds, List<Transform> transforms) {
		}

		private void renderCube(PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight) {
			float x1 = Math.min(from.x, to.x);
			float y1 = Math.min(from.y, to.y);
			float z1 = Math.min(from.z, to.z);
			float x2 = Math.max(from.x, to.x);
			float y2 = Math.max(from.y, to.y);
			float z2 = Math.max(from.z, to.z);

			// Each face lists its four corners in a fixed winding with its outward axis normal;
			// renderFace maps the first two corners to the bottom edge of the UV rectangle and the
			// last two to the top.
			renderFace(poseStack, consumer, light, textureWidth, textureHeight, faces.get("north"), x2, y1, z1, x1, y1, z1, x1, y2, z1, x2, y2, z1, 0.0F, 0.0F, -1.0F);
			renderFace(poseStack, consumer, light, textureWidth, textureHeight, faces.get("south"), x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, 0.0F, 0.0F, 1.0F);
			renderFace(poseStack, consumer, light, textureWidth, textureHeight, faces.get("east"), x2, y1, z2, x2, y1, z1, x2, y2, z1, x2, y2, z2, 1.0F, 0.0F, 0.0F);
			renderFace(poseStack, consumer, light, textureWidth, textureHeight, faces.get("west"), x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, -1.0F, 0.0F, 0.0F);
			renderFace(poseStack, consumer, light, textureWidth, textureHeight, faces.get("up"), x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, 0.0F, 1.0F, 0.0F);
			renderFace(poseStack, consumer, light, textureWidth, textureHeight, faces.get("down"), x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, 0.0F, -1.0F, 0.0F);
		}
	}

	/**
	 * A free-form mesh whose vertex positions are relative to origin and keyed by id; faces refer
	 * to vertices by those ids.
	 */
	private record MeshPart(
		String uuid,
		Vector3f origin,
		Vector3f rotation,
		Map<String, Vector3f> vertices,
		List<MeshFace> faces
	) implements Node {
		static MeshPart parse(JsonObject object) {
			Map<String, Vector3f> vertices = new HashMap<>();
			if (object.has("vertices")) {
				JsonObject vertexObject = object.getAsJsonObject("vertices");
				for (String key : vertexObject.keySet()) {
					vertices.put(key, getVector(vertexObject, key, new Vector3f()));
				}
			}

			List<MeshFace> faces = new ArrayList<>();
			if (object.has("faces")) {
				JsonObject faceObject = object.getAsJsonObject("faces");
				for (String key : faceObject.keySet()) {
					faces.add(MeshFace.parse(faceObject.getAsJsonObject(key)));
				}
			}

			return new MeshPart(
				getString(object, "uuid", ""),
				getVector(object, "origin", new Vector3f()),
				getVector(object, "rotation", new Vector3f()),
				vertices,
				faces
			);
		}

		@Override
		public void render(PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight, float rotorSpin, int visibleBombs) {
			poseStack.pushPose();
			// There is no translate back here, unlike groups and cubes, because the vertices are
			// already stored relative to origin.
			poseStack.translate(origin.x, origin.y, origin.z);
			applyRotation(poseStack, rotation);
			for (MeshFace face : faces) {
				face.render(poseStack, consumer, light, textureWidth, textureHeight, vertices);
			}
			poseStack.popPose();
		}

		@Override
		public boolean renderNamedPart(String partName, PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight) {
			return false;
		}

		@Override
		public void collectBounds(Bounds bounds, List<Transform> transforms) {
			for (Vector3f vertex : vertices.values()) {
				Vector3f point = new Vector3f(vertex);
				// Rotating before adding origin matches render's translate-then-rotate pose, so
				// bounds follow the drawn geometry.
				rotateVector(point, rotation);
				point.add(origin);
				for (int i = transforms.size() - 1; i >= 0; i--) {
					Transform transform = transforms.get(i);
					point = rotateAround(point, transform.origin, transform.rotation);
				}
				bounds.include(point);
			}
		}

		@Override
		public void collectNamedBounds(String partName, Bounds bounds, List<Transform> transforms) {
		}
	}

	/**
	 * Vertex ids in drawing order, plus per-vertex texel UVs keyed by the same ids.
	 */
	private record MeshFace(List<String> vertices, Map<String, Vector2f> uv) {
		static MeshFace parse(JsonObject object) {
			List<String> vertices = new ArrayList<>();
			if (object.has("vertices")) {
				for (JsonElement entry : object.getAsJsonArray("vertices")) {
					vertices.add(entry.getAsString());
				}
			}

			Map<String, Vector2f> uv = new HashMap<>();
			if (object.has("uv")) {
				JsonObject uvObject = object.getAsJsonObject("uv");
				for (String key : uvObject.keySet()) {
					JsonArray coordinates = uvObject.getAsJsonArray(key);
					// Missing UV components default to 0 instead of failing.
					float u = coordinates.size() > 0 ? coordinates.get(0).getAsFloat() : 0.0F;
					float v = coordinates.size() > 1 ? coordinates.get(1).getAsFloat() : 0.0F;
					uv.put(key, new Vector2f(u, v));
				}
			}

			return new MeshFace(vertices, uv);
		}

		/**
		 * A face with fewer than three vertices, or whose first three ids are unknown, draws
		 * nothing.
		 */
		void render(PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight, Map<String, Vector3f> positions) {
			if (vertices.size() < 3) {
				return;
			}

			Vector3f a = positions.get(vertices.get(0));
			Vector3f b = positions.get(vertices.get(1));
			Vector3f c = positions.get(vertices.get(2));
			if (a == null || b == null || c == null) {
				return;
			}

			// One flat normal is taken from the first three vertices and used for every vertex of
			// the face; collinear or coincident points give a near-zero cross product, and the
			// whole face is skipped.
			Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
			if (normal.lengthSquared() < 0.000001F) {
				return;
			}
			normal.normalize();

			if (vertices.size() == 4) {
				renderQuad(poseStack, consumer, light, textureWidth, textureHeight, positions, normal, vertices.get(0), vertices.get(1), vertices.get(2), vertices.get(3));
				return;
			}

			// Fan-triangulate other polygons, emitting each triangle as a quad with a repeated last vertex.
			for (int i = 1; i < vertices.size() - 1; i++) {
				String v0 = vertices.get(0);
				String v1 = vertices.get(i);
				String v2 = vertices.get(i + 1);
				renderQuad(poseStack, consumer, light, textureWidth, textureHeight, positions, normal, v0, v1, v2, v2);
			}
		}

		private void renderQuad(PoseStack poseStack, VertexConsumer consumer, int light, float textureWidth, float textureHeight, Map<String, Vector3f> positions, Vector3f normal, String v0, String v1, String v2, String v3) {
			// If any id is unknown the quad is skipped, so no partial set of four vertices reaches
			// the consumer.
			if (!positions.containsKey(v0) || !positions.containsKey(v1) || !positions.containsKey(v2) || !positions.containsKey(v3)) {
				return;
			}

			PoseStack.Pose pose = poseStack.last();
			meshVertex(consumer, pose, positions.get(v0), uv.get(v0), textureWidth, textureHeight, light, normal);
			meshVertex(consumer, pose, positions.get(v1), uv.get(v1), textureWidth, textureHeight, light, normal);
			meshVertex(consumer, pose, positions.get(v2), uv.get(v2), textureWidth, textureHeight, light, normal);
			meshVertex(consumer, pose, positions.get(v3), uv.get(v3), textureWidth, textureHeight, light, normal);
		}
	}

	private record FaceUv(float u1, float v1, float u2, float v2) {
		static FaceUv parse(JsonArray array) {
			// Expects four numbers, u1 v1 u2 v2 in texels.
			return new FaceUv(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat(), array.get(3).getAsFloat());
		}
	}

	private record Transform(Vector3f origin, Vector3f rotation) {
	}

	/**
	 * Axis-aligned box grown one point at a time; the sentinel extremes mean the min and max
	 * fields are valid only once hasPoint is set, which callers check before reading them.
	 */
	private static final class Bounds {
		private boolean hasPoint;
		private float minX = Float.MAX_VALUE;
		private float minY = Float.MAX_VALUE;
		private float minZ = Float.MAX_VALUE;
		private float maxX = -Float.MAX_VALUE;
		private float maxY = -Float.MAX_VALUE;
		private float maxZ = -Float.MAX_VALUE;

		private void include(Vector3f point) {
			hasPoint = true;
			minX = Math.min(minX, point.x);
			minY = Math.min(minY, point.y);
			minZ = Math.min(minZ, point.z);
			maxX = Math.max(maxX, point.x);
			maxY = Math.max(maxY, point.y);
			maxZ = Math.max(maxZ, point.z);
		}

		private float centerX() {
			return (minX + maxX) * 0.5F;
		}

		private float centerY() {
			return (minY + maxY) * 0.5F;
		}

		private float centerZ() {
			return (minZ + maxZ) * 0.5F;
		}
	}

	private static void renderFace(
		PoseStack poseStack,
		VertexConsumer consumer,
		int light,
		float textureWidth,
		float textureHeight,
		FaceUv uv,
		float x1,
		float y1,
		float z1,
		float x2,
		float y2,
		float z2,
		float x3,
		float y3,
		float z3,
		float x4,
		float y4,
		float z4,
		float nx,
		float ny,
		float nz
	) {
		// A face with no UV entry is not drawn at all.
		if (uv == null) {
			return;
		}

		// Spans under one texel are widened first so that a zero-width UV does not sample a single
		// texel edge.
		UvSpan uSpan = expandTinyUvSpan(uv.u1, uv.u2, textureWidth);
		UvSpan vSpan = expandTinyUvSpan(uv.v1, uv.v2, textureHeight);

		// Texel coordinates become 0..1 by dividing by the texture size; with width 32, texel 8
		// becomes 0.25.
		float u1 = uSpan.start() / textureWidth;
		float v1 = vSpan.start() / textureHeight;
		float u2 = uSpan.end() / textureWidth;
		float v2 = vSpan.end() / textureHeight;

		PoseStack.Pose pose = poseStack.last();
		vertex(consumer, pose, x1, y1, z1, u2, v2, light, nx, ny, nz);
		vertex(consumer, pose, x2, y2, z2, u1, v2, light, nx, ny, nz);
		vertex(consumer, pose, x3, y3, z3, u1, v1, light, nx, ny, nz);
		vertex(consumer, pose, x4, y4, z4, u2, v1, light, nx, ny, nz);
	}

	/**
	 * Every vertex is opaque white with no overlay; the normal is transformed by the same pose as
	 * the position.
	 */
	private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int light, float nx, float ny, float nz) {
		consumer.addVertex(pose, x, y, z)
			.setColor(255, 255, 255, 255)
			.setUv(u, v)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(light)
			.setNormal(pose, nx, ny, nz);
	}

	private static void meshVertex(VertexConsumer consumer, PoseStack.Pose pose, Vector3f position, Vector2f uv, float textureWidth, float textureHeight, int light, Vector3f normal) {
		// A vertex with no UV samples the center of texel (0,0); with width 16 that is u =
		// 0.03125.
		float u = uv == null ? 0.5F / textureWidth : uv.x / textureWidth;
		float v = uv == null ? 0.5F / textureHeight : uv.y / textureHeight;
		vertex(consumer, pose, position.x, position.y, position.z, u, v, light, normal.x, normal.y, normal.z);
	}

	private record UvSpan(float start, float end) {
	}

	/**
	 * Widens a span shorter than MIN_UV_SPAN to one whole texel starting at the floor of its lower
	 * end, clamped inside the texture. Start 3.4 and end 3.6 give (3, 4); start 16.2 and end 16.0
	 * in a 16-texel texture clamp low to 15 and return (16, 15).
	 */
	private static UvSpan expandTinyUvSpan(float start, float end, float textureSize) {
		float span = Math.abs(end - start);
		if (span >= MIN_UV_SPAN) {
			return new UvSpan(start, end);
		}

		float low = (float) Math.floor(Math.min(start, end));
		low = Math.max(0.0F, Math.min(textureSize - MIN_UV_SPAN, low));
		float high = low + MIN_UV_SPAN;

		// Preserve the original direction for mirrored UVs.
		if (start <= end) {
			return new UvSpan(low, high);
		}
		return new UvSpan(high, low);
	}

	private static boolean shouldHideBombGroup(String name, int visibleBombs) {
		int index = bombGroupIndex(name);
		// Names that are not bomb_ plus digits give -1, and bare bomb_ or bomb_0 give 0, so
		// neither is ever hidden.
		return index > 0 && index > visibleBombs;
	}

	private static int bombGroupIndex(String name) {
		// The suffix after the five-character prefix must be only digits; bomb_12 gives 12 and
		// bomb_a gives -1.
		if (!name.startsWith("bomb_")) {
			return -1;
		}

		int index = 0;
		for (int i = 5; i < name.length(); i++) {
			char character = name.charAt(i);
			if (!Character.isDigit(character)) {
				return -1;
			}
			index = index * 10 + (character - '0');
		}
		return index;
	}

	/**
	 * Multiplying Z, then Y, then X means a vertex is rotated about X first and Z last, the same
	 * order rotateVector uses, so drawn geometry and computed bounds agree.
	 */
	private static void applyRotation(PoseStack poseStack, Vector3f rotation) {
		if (rotation.z != 0.0F) {
			poseStack.mulPose(Axis.ZP.rotationDegrees(rotation.z));
		}
		if (rotation.y != 0.0F) {
			poseStack.mulPose(Axis.YP.rotationDegrees(rotation.y));
		}
		if (rotation.x != 0.0F) {
			poseStack.mulPose(Axis.XP.rotationDegrees(rotation.x));
		}
	}

	/**
	 * Rotates point about origin without changing the input vector, and returns a new vector.
	 */
	private static Vector3f rotateAround(Vector3f point, Vector3f origin, Vector3f rotation) {
		Vector3f result = new Vector3f(point).sub(origin);
		rotateVector(result, rotation);
		return result.add(origin);
	}

	/**
	 * Mutates vector in place; angles are in degrees, as in the Blockbench file.
	 */
	private static void rotateVector(Vector3f vector, Vector3f rotation) {
		if (rotation.x != 0.0F) {
			vector.rotateX((float) Math.toRadians(rotation.x));
		}
		if (rotation.y != 0.0F) {
			vector.rotateY((float) Math.toRadians(rotation.y));
		}
		if (rotation.z != 0.0F) {
			vector.rotateZ((float) Math.toRadians(rotation.z));
		}
	}

	/**
	 * A missing or non-array value returns a copy of fallback, and short arrays fill the remaining
	 * components from fallback, so the caller's default vector is never shared.
	 */
	private static Vector3f getVector(JsonObject object, String key, Vector3f fallback) {
		if (!object.has(key) || !object.get(key).isJsonArray()) {
			return new Vector3f(fallback);
		}
		JsonArray array = object.getAsJsonArray(key);
		return new Vector3f(
			array.size() > 0 ? array.get(0).getAsFloat() : fallback.x,
			array.size() > 1 ? array.get(1).getAsFloat() : fallback.y,
			array.size() > 2 ? array.get(2).getAsFloat() : fallback.z
		);
	}

	/**
	 * A present value that is not a primitive makes Gson throw, which ends in the fallback model
	 * through load.
	 */
	private static String getString(JsonObject object, String key, String fallback) {
		return object.has(key) ? object.get(key).getAsString() : fallback;
	}

	private static float getFloat(JsonObject object, String key, float fallback) {
		return object.has(key) ? object.get(key).getAsFloat() : fallback;
	}
}
