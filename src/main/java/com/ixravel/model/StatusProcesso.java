/*
 * Lists case statuses with integer ids 1 to 13 and decides which of them allow access to case
 * information.
 */
package com.ixravel.model;

import util.Utils;

public enum StatusProcesso {

   PENDENTE_APROVACAO(1),
   ATIVO(2),
   ARQUIVADO_ESCRITORIO(3),
   REJEITADO_MANUALMENTE(4),
   ERRO_ATIVO(5),
   ENTRADA(6),
   PROCESSO_NAO_ENCONTRADO(7),
   TRIBUNAL_NAO_SUPORTADO(8),
   ERRO_PROCESSO_ENTRADA(9),
   ARQUIVADO_AUTOMATICAMENTE(10),
   ARQUIVADO_APP(11),
   SEGREDO_JUSTICA(12),
   BLOQUEADO_LIMITE(13);

   public static StatusProcesso fromId(int id) {
      for (StatusProcesso type : values()) {
         if (type.getValue() == id) {
            return type;
         }
      }
      return null;
   }

   /**
    * Allows statuses 1, 2, 3, 5, 10 and 11 and denies 4, 6, 7, 8, 9, 12 and 13. A null status
    * throws NullPointerException at the switch.
    */
   public static boolean allowAccessInformation(StatusProcesso status) {
      boolean allowed = false;
      switch (status) {
         case PENDENTE_APROVACAO:
         case ATIVO:
         case ARQUIVADO_ESCRITORIO:
            allowed = true;
            break;
         case ARQUIVADO_APP:
            allowed = true;
            break;
         case ARQUIVADO_AUTOMATICAMENTE:
            allowed = true;
            break;
         case ERRO_ATIVO:
            allowed = true;
            break;
         case REJEITADO_MANUALMENTE:
            allowed = false;
            break;
         case ENTRADA:
         case PROCESSO_NAO_ENCONTRADO:
         case TRIBUNAL_NAO_SUPORTADO:
         case ERRO_PROCESSO_ENTRADA:
            allowed = false;
            break;
         case SEGREDO_JUSTICA:
         case BLOQUEADO_LIMITE:
            allowed = false;
            break;
         default:
            allowed = false;
            Utils.warn("Error: this should not happen (StatusProcesso.allowAccessInformation default)");
            break;
      }
      return allowed;
   }

   /**
    * An unknown id, such as 0, makes fromId return null, so this overload throws
    * NullPointerException instead of returning false.
    */
   public static boolean allowAccessInformation(int status) {
      return allowAccessInformation(StatusProcesso.fromId(status));
   }

   StatusProcesso(int id) {
      this.id = id;
   }

   public int getValue() {
      return id;
   }

   @Override
   public String toString() {
      return String.valueOf(id);
   }

   private final int id;

}
