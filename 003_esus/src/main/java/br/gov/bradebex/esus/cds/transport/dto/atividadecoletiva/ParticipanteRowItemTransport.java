/*
 * One participant row of a collective activity: identity (CNS, CPF, or the no-CPF flag with its
 * justification), birth date, sex, flags and body measures.
 */
package br.gov.bradebex.esus.cds.transport.dto.atividadecoletiva;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ParticipanteRowItemTransport {

	private String cnsParticipante;

	private String cpfParticipante;

	private Boolean stCidadaoNaoPossuiCpf;

	private Long justificativaCidadaoNaoPossuiCpf;

	private Date dataNascimento;

	private Long sexo;

	private Boolean avaliacaoAlterada;

	private Boolean cessouHabitoFumar;

	private Boolean abandonouGrupo;

	private Double altura;

	private Double peso;
}
