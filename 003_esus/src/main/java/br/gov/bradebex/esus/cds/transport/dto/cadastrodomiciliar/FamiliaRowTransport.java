/*
 * One family of a household record, as a Lombok bean. It holds the responsible person's
 * identifiers and birth date, the family size, an income id and a move flag.
 */
package br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FamiliaRowTransport {

	private Date dataNascimentoResponsavel;

	private String numeroCnsResponsavel;

	private Integer numeroMembrosFamilia;

	private String numeroProntuario;

	private Long rendaFamiliar;

	private Date resideDesde;

	private Boolean stMudanca;

	private String cpfResponsavel;
}
