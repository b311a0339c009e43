package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recipes: a school's meals of a day, its own dishes and the suggested dishes.
 * Tables: dishes {id, name, ftpimage, schoolId ("" for a suggested dish, else the school that owns it)},
 * meals {id, schoolId, type (1 breakfast, 2 lunch, 3 snack, 4 other), recipeDate (yyyy-MM-dd), ids (dish ids, comma-joined)}.
 * A seeded meal may carry "day" (days from today, e.g. "-1") instead of recipeDate.
 */
final class RecipeApi {

    /** How many suggested dishes one "change a lot" shows. */
    private static final int BATCH = 6;

    private RecipeApi() {
    }

    static void register(Backend b) {
        Store s = b.store();
        for (JsonObject meal : s.rows("meals")) {
            if (meal.has("day")) {
                meal.addProperty("recipeDate", LocalDate.now().plusDays(Long.parseLong(meal.remove("day").getAsString())).toString());
            }
        }
        Map<String, Integer> batchStart = new HashMap<>(); // per school: where its current set of suggested dishes starts

        // HomeRecipeActivity: schoolId, recipeDate; result = the meals of that day by type, each with its menu.
        b.on("recipes/getRecipes.jhtml", r -> {
            List<JsonObject> meals = s.filter("meals", m -> r.param("schoolId", "").equals(Store.str(m, "schoolId"))
                    && r.param("recipeDate", "").equals(Store.str(m, "recipeDate")));
            meals.sort(Comparator.comparing(m -> Store.str(m, "type")));
            JsonArray result = new JsonArray();
            for (JsonObject m : meals) {
                JsonObject o = m.deepCopy();
                o.remove("ids");
                JsonArray menu = new JsonArray();
                for (String id : Store.str(m, "ids").split(",")) {
                    JsonObject dish = s.find("dishes", "id", id);
                    if (dish != null) menu.add(dish);
                }
                o.add("menu", menu);
                result.add(o);
            }
            return Backend.ok(result, result.size());
        });

        // RecipeAddDishActivity: id = school id; type "0" own + first set of suggested, "1" own only, "2" the next set of suggested.
        b.on("recipes/getRecipesMenu.jhtml", r -> {
            String school = r.param("id", "");
            String type = r.param("type", "0");
            JsonObject o = new JsonObject();
            o.addProperty("flag", "1");
            if (!type.equals("2")) o.add("own", Backend.array(s.filter("dishes", "schoolId", school)));
            if (type.equals("1")) return Backend.json(o);
            List<JsonObject> suggested = s.filter("dishes", "schoolId", "");
            int start = type.equals("2") && !suggested.isEmpty() ? (batchStart.getOrDefault(school, 0) + BATCH) % suggested.size() : 0;
            batchStart.put(school, start);
            List<JsonObject> set = new ArrayList<>();
            for (int i = 0; i < Math.min(BATCH, suggested.size()); i++) set.add(suggested.get((start + i) % suggested.size()));
            o.add("introduce", Backend.array(set));
            return Backend.json(o);
        });

        // RecipeAddActivity: recipeDate, type, schoolId, ids (comma-joined dish ids).
        b.on("recipes/addRecipes.jhtml", r -> {
            JsonObject meal = new JsonObject();
            meal.addProperty("schoolId", r.param("schoolId"));
            meal.addProperty("type", r.param("type"));
            meal.addProperty("recipeDate", r.param("recipeDate"));
            meal.addProperty("ids", r.param("ids"));
            s.insert("meals", meal);
            return Backend.ok();
        });

        // RecipeMealDetailActivity: id = meal id.
        b.on("recipes/deleteRecipes.jhtml", r -> s.delete("meals", r.param("id")) ? Backend.ok() : Backend.fail("食谱不存在"));

        // RecipeAddOneDishActivity: schoolId, name, one picture (multipart part "file").
        b.on("recipes/addDish.jhtml", r -> {
            JsonObject dish = new JsonObject();
            dish.addProperty("name", r.param("name").trim());
            dish.addProperty("ftpimage", b.saveUpload(r.files().get(0)));
            dish.addProperty("schoolId", r.param("schoolId"));
            s.insert("dishes", dish);
            return Backend.ok();
        });

        // RecipeAddDishActivity: id = one of the school's own dishes.
        b.on("recipes/deleteDish.jhtml", r -> {
            s.delete("dishes", r.param("id"));
            return Backend.ok();
        });
    }
}
