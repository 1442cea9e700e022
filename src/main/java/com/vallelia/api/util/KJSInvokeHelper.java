/*
 * Bridges an editor's recipe data into a KubeJS recipe event entirely through reflection, so no
 * KubeJS class is referenced at compile time. registerCustom first removes any recipe with the
 * same id, then converts the map to a Gson JsonObject and hands it to the event's own parseJson.
 * The parsed recipe goes to processRecipe, which sets its id and calls addRecipe. removeRecipe
 * tries three removal routes in turn, stopping at the first that succeeds: a RecipeFilter call,
 * direct edits of the event's recipe collections, then Rhino script calls. Every failure is logged
 * rather than thrown, and Rhino wrappers are unwrapped before reflection.
 */
package com.vallelia.api.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Compatibility helper for KubeJS that bridges the editor's data model with
 * KubeJS's internal RecipesKubeEvent parsing by converting it to JSON.
 */
public class KJSInvokeHelper {

	private static final Logger LOGGER = LogManager.getLogger("ValleLia-API");
	/**
	 * Default Gson; toJsonTree turns the string-keyed map into a JsonObject, serialising nested
	 * maps and lists as nested JSON.
	 */
	private static final Gson GSON = new GsonBuilder().create();

	/**
	 * Registers a custom recipe from the editor's data model.
	 *
	 * @param event      The KubeJS RecipesKubeEvent
	 * @param recipeJson The recipe data as a JSON-like map
	 * @param recipeId   The target namespace:path
	 */
	public static void registerCustom(Object event, Map<String, Object> recipeJson, String recipeId) {
		if (event == null || recipeJson == null) {
			LOGGER.error("[ValleLia] registerCustom: null event or json for recipe [{}]", recipeId);
			return;
		}

		try {
			// Scripts may pass the event wrapped in a Rhino NativeJavaObject, and reflection must
			// run against the real event class.
			Object kjsEvent = unwrapNativeJavaObject(event);

			// Remove pre-existing recipe with same ID
			if (recipeId != null && !recipeId.isBlank()) {
				// Removal runs before parsing, so an existing recipe with this id is removed even
				// if the new JSON then fails to parse.
				removeRecipe(kjsEvent, recipeId, null);
			}

			// Use KubeJS's own parsing pipeline
			JsonObject jsonObject = GSON.toJsonTree(recipeJson).getAsJsonObject();
			Class<?> sourceLineClass = Class.forName("dev.latvian.mods.kubejs.script.SourceLine");
			Field unknownField = sourceLineClass.getField("UNKNOWN");
			// The static SourceLine.UNKNOWN value is read through reflection and passed as the
			// source location that parseJson requires.
			Object sourceLine = unknownField.get(null);

			Method parseJsonMethod = kjsEvent.getClass().getMethod("parseJson", JsonObject.class, sourceLineClass);
			Object dataResult = parseJsonMethod.invoke(kjsEvent, jsonObject, sourceLine);
			if (dataResult == null) {
				LOGGER.error("[ValleLia] parseJson returned null for recipe [{}]", recipeId);
				return;
			}

			// Unwrap DataResult<KubeRecipe>
			Method resultMethod = dataResult.getClass().getMethod("result");
			// result() holds the parsed recipe only on success; an empty Optional means parsing
			// failed, and error() then carries the reason.
			Optional<?> optional = (Optional<?>) resultMethod.invoke(dataResult);

			if (optional == null || optional.isEmpty()) {
				String errorDetails = extractDataResultError(dataResult);
				LOGGER.error("[ValleLia] parseJson failed for recipe [{}]. Reason: {}. JSON: {}",
						recipeId, errorDetails, jsonObject);
				return;
			}

			// Register the parsed KubeRecipe via addRecipe
			Object kubeRecipe = optional.get();
			// Only reached with a successfully parsed recipe; any failure after this point is
			// logged inside processRecipe.
			processRecipe(kubeRecipe, kjsEvent, recipeId);

		} catch (Exception e) {
			LOGGER.error("[ValleLia] ✗ Failed to register recipe [{}]: {} — {}",
					recipeId, e.getClass().getSimpleName(), e.getMessage());
		}
	}

	private static void processRecipe(Object kubeRecipe, Object kjsEvent, String recipeId) {
		try {
			// Set the id on the parsed recipe
			if (recipeId != null && !recipeId.isBlank()) {
				try {
					Field idField = kubeRecipe.getClass().getField("id");
					// The id is trimmed and parsed as namespace:path; if parsing or setting the
					// field fails, only a warning is logged and the recipe is still added.
					ResourceLocation rl = ResourceLocation.parse(recipeId.trim());
					idField.set(kubeRecipe, rl);
				} catch (Exception idEx) {
					LOGGER.warn("[ValleLia] Could not set id field for [{}]: {}", recipeId, idEx.getMessage());
				}
			}

			// Find and call addRecipe(recipe, boolean)
			Method addRecipeMethod = findAddRecipeMethod(kjsEvent.getClass());
			if (addRecipeMethod == null) {
				LOGGER.error("[ValleLia] addRecipe method not found on {}", kjsEvent.getClass().getName());
				return;
			}

			addRecipeMethod.setAccessible(true);
			// The recipe is passed with false as the boolean second argument.
			addRecipeMethod.invoke(kjsEvent, kubeRecipe, false);

			LOGGER.info("[ValleLia] ✓ Registered recipe [{}]", recipeId);
		} catch (Exception e) {
			LOGGER.error("[ValleLia] ✗ processRecipe failed for [{}]: {} — {}",
					recipeId, e.getClass().getSimpleName(), e.getMessage());
		}
	}

	private static Method findAddRecipeMethod(Class<?> clazz) {
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals("addRecipe") && m.getParameterCount() == 2) {
				Class<?>[] params = m.getParameterTypes();
				// The match must be the primitive boolean, not Boolean. When several overloads
				// match, the one returned depends on getMethods' unspecified order.
				if (params[1] == boolean.class) {
					return m;
				}
			}
		}
		return null;
	}

	private static String extractDataResultError(Object dataResult) {
		try {
			Method errorMethod = dataResult.getClass().getMethod("error");
			// Reads error() and then message() by reflection; any failure along the way yields the
			// "Unknown error" fallback.
			Optional<?> errorOpt = (Optional<?>) errorMethod.invoke(dataResult);
			if (errorOpt != null && errorOpt.isPresent()) {
				Object errorObj = errorOpt.get();
				Method msgMethod = errorObj.getClass().getMethod("message");
				return String.valueOf(msgMethod.invoke(errorObj));
			}
		} catch (Exception ignored) {
		}
		return "Unknown error";
	}

	/**
	 * Removes a recipe by ID or Output string via RecipesKubeEvent.
	 */
	public static void removeRecipe(Object event, String recipeId, String recipeOutput) {
		// Returns at once when there is no event, or when both the id and the output are null or
		// blank.
		if (event == null || (recipeId == null || recipeId.isBlank()) && (recipeOutput == null || recipeOutput.isBlank()))
			return;

		try {
			Object kjsEvent = unwrapNativeJavaObject(event);
			String cleanId = (recipeId != null ? recipeId.trim() : "");
			String cleanOut = (recipeOutput != null ? recipeOutput.trim() : "");

			LOGGER.info("[ValleLia] Attempting removal for id=[{}] out=[{}] on event class {}",
					cleanId, cleanOut, kjsEvent.getClass().getName());

			// 0) Try remove(Context, RecipeFilter) directly in Java
			try {
				Class<?> cxClass = Class.forName("dev.latvian.mods.rhino.Context");
				Method enterMethod = cxClass.getMethod("enter");
				// Context.enter() is paired with exit() in the finally block, so the context is
				// released even when wrap or remove throws.
				Object cx = enterMethod.invoke(null);
				try {
					Class<?> filterClass = Class.forName("dev.latvian.mods.kubejs.recipe.filter.RecipeFilter");
					// RecipeFilter has a static wrap(Context, Object)
					Method wrapMethod = filterClass.getMethod("wrap", cxClass, Object.class);
					
					// Only non-empty criteria go in; an id of "a:b" with a blank output gives the
					// filter {id: "a:b"}.
					Map<String, Object> mapFilter = new LinkedHashMap<>();
					if (!cleanId.isEmpty()) mapFilter.put("id", cleanId);
					if (!cleanOut.isEmpty()) mapFilter.put("output", cleanOut);
					
					Object filter = wrapMethod.invoke(null, cx, mapFilter);
					Method removeMethod = kjsEvent.getClass().getMethod("remove", cxClass, filterClass);
					removeMethod.setAccessible(true);
					removeMethod.invoke(kjsEvent, cx, filter);
					LOGGER.info("[ValleLia] ✓ Removed recipe [{}] via RecipesKubeEvent.remove(cx, filter)", cleanId.isEmpty() ? cleanOut : cleanId);
				} finally {
					Method exitMethod = cxClass.getMethod("exit");
					exitMethod.invoke(null);
				}
				// Success ends the method; any Throwable from this route instead falls through to
				// the field-based route.
				return;
			} catch (Throwable t) {
				LOGGER.debug("[ValleLia] remove(cx, filter) failed: {}", t.getMessage());
			}

			// 1) Try direct field manipulation: "removedRecipes" set
			try {
				Field origField = kjsEvent.getClass().getField("originalRecipes");
				Field addedField = kjsEvent.getClass().getField("addedRecipes");
				Field removedField = kjsEvent.getClass().getField("removedRecipes");
				
				@SuppressWarnings("unchecked")
				Map<ResourceLocation, Object> originalRecipes = (Map<ResourceLocation, Object>) origField.get(kjsEvent);
				@SuppressWarnings("unchecked")
				Collection<Object> addedRecipes = (Collection<Object>) addedField.get(kjsEvent);
				@SuppressWarnings("unchecked")
				Collection<Object> removedRecipes = (Collection<Object>) removedField.get(kjsEvent);

				// This route only handles ids. With only an output set, it skips straight to the
				// Rhino route.
				if (!cleanId.isEmpty()) {
					ResourceLocation rl = ResourceLocation.parse(cleanId);
					if (originalRecipes != null) {
						Object orig = originalRecipes.get(rl);
						if (orig != null && removedRecipes != null) {
							// The original recipe is added to removedRecipes, and its public
							// removed flag is set when that field exists.
							removedRecipes.add(orig);
							try {
								Field remF = orig.getClass().getField("removed");
								remF.setBoolean(orig, true);
							} catch (Exception ignored) {}
						}
					}
					if (addedRecipes != null) {
						Iterator<Object> it = addedRecipes.iterator();
						while (it.hasNext()) {
							Object kr = it.next();
							try {
								Field idF = kr.getClass().getField("id");
								Object idObj = idF.get(kr);
								// Added recipes whose id field equals the parsed location are
								// dropped; the iterator's remove avoids a
								// ConcurrentModificationException.
								if (rl.equals(idObj)) it.remove();
							} catch (Exception ignored) {}
						}
					}
					LOGGER.info("[ValleLia] ✓ Removed recipe [{}] via direct field manipulation", cleanId);
					return;
				}
			} catch (Throwable t1) {
				LOGGER.warn("[ValleLia] Direct field manipulation removal failed: {}", t1.getMessage());
			}

			// 2) Fallback: use reflection against rhino APIs
			try {
				Class<?> scriptableClass = Class.forName("dev.latvian.mods.rhino.Scriptable");
				// The check uses the event as passed in, not the unwrapped one, because the script
				// calls need the Rhino object.
				if (scriptableClass.isInstance(event)) {
					Class<?> contextClass = Class.forName("dev.latvian.mods.rhino.Context");
					Method enterMethod = contextClass.getMethod("enter");
					Method exitMethod = contextClass.getMethod("exit");

					Object cx = enterMethod.invoke(null);
					try {
						Method evalMethod = contextClass.getMethod("evaluateString",
								scriptableClass, String.class, String.class, int.class, Object.class);
						// The id takes precedence, and the value is escaped because it is placed
						// inside single quotes in generated code.
						String removeCode = !cleanId.isEmpty()
								? "event.remove({ id: '" + escapeJs(cleanId) + "' })"
								: "event.remove({ output: '" + escapeJs(cleanOut) + "' })";
						evalMethod.invoke(cx, event, removeCode, "vallelia_removal.js", 1, null);
						LOGGER.info("[ValleLia] ✓ Removed recipe [{}] via Rhino evaluateString", cleanId.isEmpty() ? cleanOut : cleanId);
						return;
					} catch (Throwable evalErr) {
						// If evaluating the script fails, the event's "remove" property is fetched
						// and, when callable, invoked directly with a new JS object.
						Method getMethod = scriptableClass.getMethod("get", String.class, scriptableClass);
						Object removeFunc = getMethod.invoke(event, "remove", event);
						Class<?> callableClass = Class.forName("dev.latvian.mods.rhino.Callable");
						if (callableClass.isInstance(removeFunc)) {
							Method newObjectMethod = contextClass.getMethod("newObject", scriptableClass);
							Method putMethod = scriptableClass.getMethod("put", String.class, scriptableClass, Object.class);
							Method callMethod = callableClass.getMethod("call",
									contextClass, scriptableClass, scriptableClass, Object[].class);

							Object jsObj = newObjectMethod.invoke(cx, event);
							if (!cleanId.isEmpty())
								putMethod.invoke(jsObj, "id", jsObj, cleanId);
							if (!cleanOut.isEmpty())
								putMethod.invoke(jsObj, "output", jsObj, cleanOut);
							callMethod.invoke(removeFunc, cx, event, event, new Object[] { jsObj });
							LOGGER.info("[ValleLia] ✓ Removed recipe [{}] via Rhino Callable reflection", cleanId.isEmpty() ? cleanOut : cleanId);
							return;
						}
					} finally {
						// Runs on every path out of the inner block, including the early returns,
						// so the entered context is always exited.
						exitMethod.invoke(null);
					}
				}
			} catch (Throwable ignored) {}

			// Reached when every route has failed or been skipped, for example an output-only
			// removal on an event that is not Scriptable.
			LOGGER.warn("[ValleLia] Could not find working remove method on {}", kjsEvent.getClass().getName());
		} catch (Exception e) {
			LOGGER.error("[ValleLia] ✗ Failed to remove recipe [{}]: {} — {}", recipeId,
					e.getClass().getSimpleName(), e.getMessage());
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Backslashes are escaped first, so escapes added afterwards are not doubled: it's becomes
		// it\'s, and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static Object unwrapNativeJavaObject(Object obj) {
		if (obj == null)
			return null;
		try {
			// If the Rhino class is absent or unwrap fails, the object is returned unchanged.
			Class<?> njoClass = Class.forName("dev.latvian.mods.rhino.NativeJavaObject");
			if (njoClass.isInstance(obj)) {
				return njoClass.getMethod("unwrap").invoke(obj);
			}
		} catch (Exception ignored) {}
		return obj;
	}
}
