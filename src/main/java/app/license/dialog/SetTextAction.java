/*
 * Dialog action that writes a brace-expanded value into the ValidatedField named by target; it
 * does nothing when no such field exists.
 */
package app.license.dialog;

public class SetTextAction extends DialogAction
{
   private String target;
   private String value;

   public SetTextAction(String title, String target, String value)
   {
      super();
      this.title = title;
      this.target = target;
      this.value = value;
   }

   public void execute()
   {
      PurchaseForm.ValidatedField input;
      PurchaseForm.FormField field;

      // dialog must be assigned before execute runs.
      field = dialog.findField(target);
      if (field == null || !(field instanceof PurchaseForm.ValidatedField))
         return;

      input = (PurchaseForm.ValidatedField)field;
      input.setText(expandBraces(value));
   }
}
