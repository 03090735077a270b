/*
 * One vaccinated citizen of a vaccination record, with CNS, CPF, a shift id and the vaccine rows
 * given.
 */
package br.gov.bradebex.esus.cds.transport.dto.vacinacao;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FichaVacinacaoChildTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private Long turno;

	private List<VacinaRowTransport> vacinas;
}
